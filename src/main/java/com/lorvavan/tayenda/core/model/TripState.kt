package com.lorvavan.tayenda.core.model

/** Lifecycle state of a trip. */
enum class TripState { RECORDING, PAUSED, COMPLETED }
