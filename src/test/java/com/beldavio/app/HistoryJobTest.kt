/*
 * Drives the history screen end to end under Robolectric. Each test first builds chats by typing
 * into the composer and sending. It then reads and edits the shared stub's per-user conversations
 * to check what the screen shows. The chat helper blocks until the stub holds a finished reply,
 * and twoConversations back-dates one chat before opening history. The @Before hook clears every
 * user's conversations because the session's stub user carries over between tests.
 */
package com.beldavio.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.OffsetDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: history lists, searches, opens and deletes conversations, through the app and the stub. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobTest {
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The session (and so the stub's user) outlives a test; its history starts empty here.
    @Before
    fun emptyHistory() = stub.users.values.forEach { it.conversations.clear() }

    private fun chat(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Gönder").performClick()
        // The send counts as done only when the stub has a conversation titled by the sent text
        // that is no longer streaming and holds more than two messages, so at least three; a chat
        // still mid-reply fails the second or third check.
        compose.waitUntilIdle { stub.users.values.flatMap { it.conversations.values }.any { it.title == text && !it.streaming && it.messages.size > 2 } }
        compose.waitForIdle()
    }

    /**
     * Searches every user, since the test does not track which one the session maps to; first
     * throws NoSuchElementException when no title matches.
     */
    private fun conversation(title: String) = stub.users.values.flatMap { it.conversations.values }.first { it.title == title }

    /** Two conversations, the first one from yesterday; History open. */
    private fun twoConversations() {
        chat("Levi's pantolon")
        compose.onNodeWithContentDescription("Yeni sohbet").performClick()
        chat("Kışlık mont")
        // Moves the first chat one day back in the stub, as an ISO-8601 UTC string, so history
        // puts it in a different date group from the second.
        conversation("Levi's pantolon").updatedAt = OffsetDateTime.now(ZoneOffset.UTC).minusDays(1).toString()
        compose.onNodeWithContentDescription("Geçmiş").performClick()
        compose.waitFor("Dün · 1 öneri")
    }

    @Test
    fun listsByDateSearchesByTitleAndOpensIntoChat() {
        twoConversations()
        compose.onNodeWithText("Bugün · 2 öneri").assertExists()
        // Turkish case rules: "KIŞLIK" finds "Kışlık".
        compose.onNode(hasSetTextAction()).performTextInput("KIŞLIK")
        compose.waitUntil { compose.onAllNodes(hasText("Levi's pantolon")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Kışlık mont").performClick()
        compose.waitFor("Columbia Su Geçirmez Kışlık Mont")
        // A further send continues the opened conversation.
        val opened = conversation("Kışlık mont")
        compose.onNode(hasSetTextAction()).performTextInput("Columbia")
        compose.onNodeWithContentDescription("Gönder").performClick()
        compose.waitFor("Seçimine göre 1 ürün kaldı.", substring = true)
        // opened was fetched before this send, so finding the new text in its messages proves the
        // send extended that same stub conversation instead of starting another.
        assertTrue(opened.messages.any { it.toString().contains("Columbia") })
    }

    @Test
    fun deletingTheOpenConversationResetsChatAndDeleteAllEmptiesHistory() {
        twoConversations()
        compose.onNodeWithText("Levi's pantolon").performClick()
        compose.waitFor("Levi's 501 Original Pantolon")
        compose.onNodeWithContentDescription("Geçmiş").performClick()
        compose.waitFor("Levi's pantolon")
        // Both rows carry a delete button with the same description; requiring a parent with this
        // title picks the one in that conversation's row.
        compose.onNode(hasContentDescription("Sohbeti sil") and hasParent(hasText("Levi's pantolon"))).performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Levi's pantolon")).fetchSemanticsNodes().isEmpty() }
        // It was open in Chat, so Chat starts over.
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.waitFor("Merhaba! Ne arıyorsun?")
        compose.onNodeWithContentDescription("Geçmiş").performClick()
        compose.waitFor("Kışlık mont")
        compose.onNodeWithContentDescription("Tümünü sil").performClick()
        compose.onNodeWithText("Sil").performClick()
        compose.waitFor("Henüz sohbet yok")
        assertTrue(stub.users.values.all { it.conversations.isEmpty() })
    }
}
