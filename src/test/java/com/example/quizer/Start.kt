package com.example.quizer

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start (README, "Run"): the stand-in server up, MainActivity booted under Robolectric with the
 * manifest's Application, and the text the first screen shows printed once it settles.
 */
@RunWith(AndroidJUnit4::class)
class Start : AppTest() {
    @Test
    fun start() {
        launch()
        Thread.sleep(2_000)
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        fun collect(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) texts += it.text }
            node.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Quizer is showing (server at ${server.baseUrl()}):")
        texts.forEach { println("  $it") }
    }
}
