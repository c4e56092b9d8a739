package com.lorvavan.tayenda.ui

import kotlinx.coroutines.flow.FlowCollector

internal class RegistrationStatusCollector<T>(
    private val collector: FlowCollector<String>,
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Null upstream values become placeholder text, so downstream collectors never receive
        // null.
        val safeValue = (value as String?) ?: "Not registered yet"
        collector.emit(safeValue)
    }
}
