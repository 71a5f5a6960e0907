package com.example.quizer.core.util

/**
 * Letter shown before an option: 0 gives "A", 1 gives "B", and so on.
 */
fun optionLabel(index: Int): String = ('A' + index).toString()
