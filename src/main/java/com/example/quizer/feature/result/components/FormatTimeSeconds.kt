package com.example.quizer.feature.result.components

/**
 * Short duration text: 45 gives "45s", 135 gives "2m 15s", 3725 gives "1h 02m 05s".
 */
fun formatTimeSeconds(seconds: Int): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return when {
        h > 0 -> "%dh %02dm %02ds".format(h, m, s)
        m > 0 -> "%dm %02ds".format(m, s)
        else -> "${s}s"
    }
}
