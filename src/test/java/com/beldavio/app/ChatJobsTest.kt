/*
 * End-to-end chat tests run through the real activity against the shared test backend stub. They
 * send messages through the input field and send icon, then wait on visible text and on the stub's
 * own per-user conversation state. The stub's settings are changed inside tests and restored after
 * each one. Several steps depend on the exact replies the stub builds and on list indices of chat
 * items.
 */
package com.beldavio.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1–3: the start screen, a chat turn and its failures, through the running app and the stub. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * The same stub instance is shared across tests, so any setting a test changes must be undone
     * in restoreStub.
     */
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun restoreStub() {
        // Resets the frame pace and restarts the stub, covering tests that slowed it or stopped
        // it.
        stub.frameDelayMillis = 25
        stub.start()
    }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitFor(text, substring)

    /**
     * Typing updates the controlled input; the send icon is found by its content description.
     */
    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Gönder").performClick()
    }

    /** The stub has sent the whole reply; the app has taken it in. */
    private fun waitReplyDone() {
        // Waits on the backend side: no conversation of any user is still streaming.
        compose.waitUntilIdle { stub.users.values.flatMap { it.conversations.values }.none { it.streaming } }
    }

    /**
     * Uses the first scrollable node, the conversation list, and scrolls to its first item.
     */
    private fun scrollToTop() = compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)

    @Test
    fun tappingASuggestionSendsIt() {
        // The chip is only tapped once the backend suggestion has replaced the bundled list.
        waitFor("Nike spor ayakkabı")
        compose.onNodeWithText("Nike spor ayakkabı").performClick()
        waitFor("2 ürün buldum. En uygun fiyatlısı adidas", substring = true)
        // The sent text becomes the first item and may have scrolled off after the reply.
        scrollToTop()
        compose.onNodeWithText("Nike spor ayakkabı").assertExists()
    }

    @Test
    fun chatTurnStreamsTheReplyWithCardsAndChips() {
        send("Kablosuz kulaklık")
        waitFor("3 ürün buldum. En uygun fiyatlısı Xiaomi Redmi Buds 5 Kablosuz Kulaklık", substring = true)
        waitFor("Xiaomi Redmi Buds 5 Kablosuz Kulaklık")
        waitReplyDone()
        // A labeled multi-select group collects choices; send sends "Label: A, B".
        compose.onNodeWithText("Sony").performClick()
        compose.onNodeWithText("Xiaomi").performClick()
        compose.onNodeWithContentDescription("Gönder").performClick()
        waitFor("Seçimine göre 2 ürün kaldı.", substring = true)
        waitReplyDone()
        // The older chips lock after the next send.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(3)
        compose.onAllNodes(hasText("Sony") and hasClickAction()).onFirst().assertIsNotEnabled()
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(4)
        compose.onNodeWithText("Marka: Xiaomi, Sony").assertExists()
        // The new block is a single unlabeled group: a tap sends it.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(7)
        // onLast picks the chip in the newest block, since the locked older block also has a
        // Xiaomi chip.
        compose.onAllNodes(hasText("Xiaomi") and hasClickAction()).onLast().performClick()
        waitFor("Seçimine göre 1 ürün kaldı.", substring = true)
    }

    @Test
    fun offlineShowsTheOfflineStateAndRetrySendsOnceBack() {
        // With the stub stopped, the send fails and the offline state replaces the conversation.
        stub.stop()
        send("Kışlık mont")
        waitFor("Bağlantı yok")
        stub.start()
        compose.onNodeWithText("Tekrar dene").performClick()
        waitFor("2 ürün buldum.", substring = true)
    }

    @Test
    fun droppedStreamShowsConnectionLostAndARetryDuringTheReplyIsRefused() {
        // Slowing frames keeps the backend still streaming when retry is tapped, which yields the
        // conflict notice.
        stub.frameDelayMillis = 120
        stub.dropNextReply = true
        send("Koşu ayakkabısı")
        waitFor("Bağlantı koptu, yanıt tamamlanamadı.")
        // The backend is still composing that reply: a retry now gets 409.
        compose.onNodeWithText("Tekrar dene").performClick()
        waitFor("Önceki yanıt hâlâ hazırlanıyor.")
        waitFor("Bağlantı koptu, yanıt tamamlanamadı.")
        stub.frameDelayMillis = 25
        // Waits until the stub has finished the reply and the notice snackbar has gone, so the
        // second retry is not refused.
        compose.waitUntilIdle {
            stub.users.values.flatMap { it.conversations.values }.none { it.streaming } &&
                compose.onAllNodes(hasText("Önceki yanıt hâlâ hazırlanıyor.")).fetchSemanticsNodes().isEmpty()
        }
        compose.onNodeWithText("Tekrar dene").performClick()
        waitFor("Nike Pegasus 41 Koşu Ayakkabısı")
    }

    @Test
    fun newChatEmptiesTheScreenAndTheNextSendOpensANewConversation() {
        send("Levi's pantolon")
        waitFor("1 ürün buldum.", substring = true)
        waitReplyDone()
        // Counts conversations across every stub user, so a new chat adds exactly one.
        fun conversations() = stub.users.values.sumOf { it.conversations.size }
        val before = conversations()
        compose.onNodeWithContentDescription("Yeni sohbet").performClick()
        waitFor("Merhaba! Ne arıyorsun?")
        send("Dizüstü bilgisayar")
        waitFor("2 ürün buldum.", substring = true)
        assertEquals(before + 1, conversations())
    }
}
