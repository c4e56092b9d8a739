/*
 * Wraps a nullable status flow so that collectors get non-null strings, because each collection
 * routes through RegistrationStatusCollector.
 */
package com.lorvavan.tayenda.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RegistrationStatusFlow(private val upstream: Flow<String?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            RegistrationStatusCollector(collector),
        )
    }
}
