/*
 * Checks that parseMarkdown keeps an image whose link is a lone double quote as one unchanged
 * Image block.
 */
package com.example.quizer.core.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class RichTextTest {

    @Test
    fun imageLinkOfOneQuoteStaysAsItIs() {
        assertEquals(listOf(MarkdownBlock.Image("\"", "graph")), parseMarkdown("![graph](\")"))
    }
}
