/*
 * Compose test helpers that wait on the screen or on the backend stub's state, and that report
 * what the screen shows when a wait times out. screenTexts walks every root of the unmerged
 * semantics tree depth-first, and waitFor uses it to build its failure message. ask types into the
 * one text-input node and taps the send button. It then waits for the expected text, and after
 * that for every stub conversation to stop streaming.
 */
package com.beldavio.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.beldavio.stub.BackendStub

/** Waits until [text] shows; on a timeout, the error lists what the screen shows instead. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false, millis: Long = 10_000) {
    try {
        // The lambda polls until at least one node matches. A collection query with no match gives
        // an empty list rather than failing, so a missing node just keeps the wait going.
        waitUntil(millis) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        // The timeout is rethrown as an AssertionError that keeps the original as its cause, so
        // the failure shows the screen's texts instead of a bare timeout.
        throw AssertionError("'$text' not shown; the screen shows: ${screenTexts()}", e)
    }
}

/** The texts of the visible screen, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> = onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

/**
 * Each node adds its own texts, then its editable text if it is not empty, then its children's
 * texts in order, so an empty input field adds no blank entry.
 */
private fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
        node.children.flatMap { texts(it) }

/** Waits for a condition on state outside the UI (the stub's), letting the app's main thread run meanwhile. */
fun ComposeTestRule.waitUntilIdle(millis: Long = 10_000, condition: () -> Boolean) =
    waitUntil(millis) { waitForIdle(); condition() }

/** Sends [text] from Chat's input and waits until [shown] is on screen and the stub's reply is complete. */
fun ComposeTestRule.ask(stub: BackendStub, text: String, shown: String) {
    // onNode requires exactly one match, so this relies on Chat showing a single text field.
    onNode(hasSetTextAction()).performTextInput(text)
    onNodeWithContentDescription("Gönder").performClick()
    waitFor(shown)
    // Seeing the text is not enough, because the stub keeps writing frames and holds the
    // conversation as streaming until done. A second ask sent earlier would get the stub's 409
    // reply.
    waitUntilIdle { stub.users.values.flatMap { it.conversations.values }.none { it.streaming } }
}
