/*
 * Forwards each nullable status downstream, replacing null with the fixed text "Not registered
 * yet".
 */
package com.lorvavan.tayenda.ui

import kotlinx.coroutines.flow.FlowCollector

internal class RegistrationStatusCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit(value ?: "Not registered yet")
    }
}
