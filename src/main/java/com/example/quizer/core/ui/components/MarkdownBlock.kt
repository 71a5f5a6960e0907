package com.example.quizer.core.ui.components

/**
 * Blocks produced by parseMarkdown; RichText draws one kind of layout per subtype.
 */
sealed class MarkdownBlock {
    data class Header(val text: String, val level: Int) : MarkdownBlock()
    data class Paragraph(val text: String) : MarkdownBlock()
    data class BulletList(val items: List<ListItem>) : MarkdownBlock()
    data class NumberedList(val items: List<ListItem>) : MarkdownBlock()
    data class Table(val headers: List<String>, val rows: List<List<String>>) : MarkdownBlock()
    data class Image(val url: String, val altText: String) : MarkdownBlock()
    data class Blockquote(val text: String, val level: Int) : MarkdownBlock()
}

/**
 * One list line; level is the indent depth, 0 for the outermost.
 */
data class ListItem(val text: String, val level: Int)

object RomanNumerals {
    private val values = listOf(
        1000 to "m", 900 to "cm", 500 to "d", 400 to "cd", 100 to "c", 90 to "xc",
        50 to "l", 40 to "xl", 10 to "x", 9 to "ix", 5 to "v", 4 to "iv", 1 to "i"
    )

    /**
     * Lower-case numerals for list counters, e.g. 4 gives "iv". Zero or less gives "".
     */
    fun toRoman(number: Int): String {
        var rest = number
        val sb = StringBuilder()
        for ((value, numeral) in values) {
            while (rest >= value) {
                sb.append(numeral)
                rest -= value
            }
        }
        return sb.toString()
    }
}
