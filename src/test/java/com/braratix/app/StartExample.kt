package com.braratix.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

/**
 * The README's start command: MainActivity under Robolectric against stubs/, printing the texts
 * on screen each time they change. It taps "Get started" as a first-time user would.
 */
class StartExample : AppTest() {
    private var shown = emptyList<String>()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text.trim() } +
            node.children.flatMap { texts(it) }

    private fun printUntil(text: String) = compose.waitUntil(60_000) {
        val now = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
        if (now != shown) println("screen: " + now.joinToString(" | ").also { shown = now })
        now.any { it.contains(text) }
    }

    @Test
    fun start() {
        println("stubs/ server at ${BuildConfig.BASE_URL}")
        launch()
        printUntil("Get started")
        compose.onNodeWithText("Get started").performClick()
        printUntil("Continue with Google")
    }
}
