package app.catalog

import java.util.Locale

// Milliseconds below one second, seconds with one decimal below one minute, else minutes and seconds.
fun formatDuration(ms: Long): String = when {
    ms < 1000L -> "${ms}ms"
    // Example: 1500 ms gives "1.5s", with the decimal separator taken from the default locale.
    ms < 60_000L -> String.format(Locale.getDefault(), "%.1fs", ms / 1000.0)
    else -> "${ms / 60_000}m ${(ms % 60_000) / 1000}s"
}

// Minutes and whole seconds as M:SS.
fun formatClock(ms: Long): String {
    val sec = ms / 1000
    val m = sec / 60
    val s = sec % 60
    // Example: 125000 ms gives "2:05". Minutes never roll into hours, so 3600000 gives "60:00".
    return String.format("%d:%02d", m, s)
}

// Compact duration text ("18s", "1m 12s") from a count of seconds.
fun formatShortDuration(s: Long): String = if (s < 60) "${s}s" else "${s / 60}m ${s % 60}s"

// Coarse "how long ago" text ("just now" / "N min ago" / "N h ago" / "N d ago"),
// floored to whole minutes; a negative difference counts as zero.
fun formatAge(now: Long, then: Long): String {
    val deltaMs = now - then
    val min = (deltaMs.coerceAtLeast(0) / 60_000L)
    return when {
        min < 1L -> "just now"
        min < 60L -> "$min min ago"
        min < 1440L -> "${min / 60} h ago"
        else -> "${min / 1440} d ago"
    }
}
