package com.example.quizer.core.util

import android.text.Html

private val HTML_ENTITY = Regex("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);")

/**
 * Decodes HTML entities only. Tags and newlines are left alone, because the text is markdown that
 * RichText splits on line breaks and on <br>.
 */
fun decodeHtml(text: String): String = HTML_ENTITY.replace(text) { match ->
    Html.fromHtml(match.value, Html.FROM_HTML_MODE_LEGACY).toString()
}
