package com.lorvavan.tayenda.ui

/** Roll-up of the upload backlog. */
data class UploadSummary(
    val totalTrips: Int = 0,
    val pendingTrips: Int = 0,
    val uploadingTrips: Int = 0,
    val failedTrips: Int = 0,
    val uploadedTrips: Int = 0,
    val bytesPending: Long = 0,
)
