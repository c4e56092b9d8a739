/*
 * Device identity contract: an observable and snapshot user UUID, an API key, and a suspending
 * registration.
 */
package com.lorvavan.tayenda.core.domain.repository

import kotlinx.coroutines.flow.StateFlow

interface DeviceRepository {
    val userUuid: StateFlow<String?>
    fun getApiKey(): String?

    fun getUserUuid(): String?

    suspend fun registerDevice(appVersion: String): String
}
