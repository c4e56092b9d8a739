package com.lorvavan.tayenda.ui.design

/** "1.5 MB"-style size, binary units. */
fun formatBytesShort(bytes: Long): String = when {
    bytes < 1024L -> "$bytes B"
    bytes < 1024L * 1024 -> "%.1f KB".format(bytes / 1024.0)
    bytes < 1024L * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
    else -> "%.2f GB".format(bytes / (1024.0 * 1024 * 1024))
}

fun formatDistanceKm(meters: Float): String = "%.2f km".format(meters / 1000f)

fun formatSpeedKmh(metersPerSecond: Float): String = "%.0f km/h".format(metersPerSecond * 3.6f)

/** Length of a finished trip, e.g. "1h 05m" or "12m 30s"; an unfinished one is "In progress". */
fun formatDuration(startedAt: Long, endedAt: Long?): String {
    if (endedAt == null) return "In progress"
    val seconds = ((endedAt - startedAt) / 1000L).coerceAtLeast(0L)
    return if (seconds >= 3600) "%dh %02dm".format(seconds / 3600, seconds % 3600 / 60)
    else "%dm %02ds".format(seconds / 60, seconds % 60)
}

/** Stopwatch text: "mm:ss", or "h:mm:ss" from an hour on. */
fun formatElapsed(ms: Long): String {
    val seconds = ms.coerceAtLeast(0L) / 1000L
    return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds % 3600 / 60, seconds % 60)
    else "%02d:%02d".format(seconds / 60, seconds % 60)
}

/** An enum constant's name as words: "LOW_SPEED" -> "Low speed". */
fun prettyEnum(name: String): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.titlecase() }
