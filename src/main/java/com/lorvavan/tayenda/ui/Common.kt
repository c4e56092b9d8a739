package com.lorvavan.tayenda.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val ColorSuccess = Color(0xFF16A34A)

/** A trip's start as "Mar 04 · 14:05" in the device's locale and time zone. */
fun formatTripStamp(startedAt: Long): String =
    SimpleDateFormat("MMM dd · HH:mm", Locale.getDefault()).format(Date(startedAt))

@Composable
fun RetryButtonLabel() {
    Text("Retry")
}
