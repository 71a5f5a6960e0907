package com.example.quizer.core.util

/**
 * Gson reads every JSON number as a Double, so ids and counts come through here. A number or a
 * numeric string becomes an Int; anything else gives the default.
 */
fun safeInt(value: Any?, default: Int = 0): Int = when (value) {
    is Number -> value.toInt()
    is String -> value.trim().toDoubleOrNull()?.toInt() ?: default
    else -> default
}

fun Any?.safeInt(): Int = safeInt(this)
