/*
 * Pure tests of ChatReducer, ChipSelection, ChatEvent.parse and HistoryMapper. Each reducer test
 * starts from sent(), a fresh state after the user's message, then feeds it events, failures or
 * taps and checks the resulting items, notice and flags.
 */
package com.beldavio.app.ui.chat

import com.beldavio.app.data.api.ReplyGroup
import com.beldavio.app.data.chat.ChatEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under a chat turn that the job tests don't reach. */
class ChatRulesTest {
    private fun sent(text: String = "hi") = ChatReducer.userSent(ChatUiState(), text)

    @Test
    fun textResetRetractsOnlyTheOpenBubble() {
        // open ends with an assistant bubble that is still taking deltas.
        val open = ChatReducer.reduce(sent(), ChatEvent.TextDelta("draft"))
        // The reset drops that bubble and leaves only the user's message.
        assertEquals(listOf("hi"), ChatReducer.reduce(open, ChatEvent.TextReset).items.map { (it as ChatItem.UserText).text })
        // A status closes the bubble: a reset then keeps the earlier reply, and new text starts a new bubble.
        val closed = ChatReducer.reduce(open, ChatEvent.Status("searching"))
        assertEquals(closed.items, ChatReducer.reduce(closed, ChatEvent.TextReset).items)
        // Three items: hi, the kept draft and a new bubble holding more.
        assertEquals(3, ChatReducer.reduce(closed, ChatEvent.TextDelta("more")).items.size)
    }

    @Test
    fun busyAddsConnectionLostOnlyAfterARetry() {
        // BUSY on a first send only sets a notice and adds no error item.
        val busy = ChatReducer.failed(sent(), ChatFailure.BUSY)
        assertEquals(Notice.REPLY_IN_PROGRESS, busy.notice)
        assertFalse(busy.items.any { it is ChatItem.ErrorItem })
        // After a dropped reply and a retry, BUSY adds exactly one error item and ends streaming.
        val retried = ChatReducer.failed(ChatReducer.retrying(ChatReducer.failed(sent(), ChatFailure.DROPPED)), ChatFailure.BUSY)
        assertEquals(1, retried.items.count { it is ChatItem.ErrorItem })
        assertFalse(retried.streaming)
    }

    @Test
    fun lockedOrUnknownChipBlocksIgnoreTaps() {
        val withChips = ChatReducer.reduce(sent(), ChatEvent.QuickReplies(listOf(ReplyGroup("Size", listOf("S", "M"), true))))
        // The quick replies arrive as the last item, and its id is what a tap names.
        val chipId = withChips.items.last().id
        val locked = ChatReducer.userSent(withChips, "again")
        // Sending another message locks the earlier chips, so a tap returns the state unchanged.
        assertEquals(locked, ChatReducer.chipTapped(locked, chipId, 0, "S"))
        // An id that matches no block also leaves the state unchanged.
        assertEquals(withChips, ChatReducer.chipTapped(withChips, 99, 0, "S"))
    }

    @Test
    fun chipSelectionFollowsEachGroupsRule() {
        val block = ChatItem.ChipBlock(1, listOf(ReplyGroup("Renk", listOf("Kırmızı", "Mavi")), ReplyGroup("Beden", listOf("S", "M", "L"), true)))
        // In Renk, tapping Mavi after Kırmızı replaces it; Beden, built with true, keeps several
        // choices.
        val single = ChipSelection.toggle(ChipSelection.toggle(block, 0, "Kırmızı"), 0, "Mavi")
        assertEquals(setOf("Mavi"), single.selected[0])
        // Tapping the chosen option again empties the group's selection.
        assertEquals(emptySet<String>(), ChipSelection.toggle(single, 0, "Mavi").selected[0])
        // There is no group 5, so the block comes back as it was.
        assertEquals(block, ChipSelection.toggle(block, 5, "S"))
        // Declared order, not tap order.
        val multi = ChipSelection.toggle(ChipSelection.toggle(single, 1, "L"), 1, "S")
        // Groups are joined as label: options, and L, though tapped first, follows S.
        assertEquals("Renk: Mavi, Beden: S, L", ChipSelection.message(multi))
        // With nothing selected there is no message to send.
        assertNull(ChipSelection.message(block))
    }

    @Test
    fun parseSkipsFramesThatDontFit() {
        // Malformed JSON, a field of the wrong type, a non-object payload, a message frame with
        // only text and a product without a title all give null, so the frame is skipped.
        assertNull(ChatEvent.parse("text_delta", "not json"))
        assertNull(ChatEvent.parse("text_delta", """{"text": 5}"""))
        assertNull(ChatEvent.parse("status", "[1]"))
        assertNull(ChatEvent.parse("message", """{"text": "x"}"""))
        assertNull(ChatEvent.parse("products", """{"items": [{"id": "no title"}]}"""))
        // error and done need no body, and an empty error payload falls back to server_error.
        assertEquals(ChatEvent.Error("server_error"), ChatEvent.parse("error", ""))
        assertEquals(ChatEvent.Done, ChatEvent.parse("done", ""))
    }

    @Test
    fun historyMapperKeepsWhatFitsAndLocksAllButTheTrailingChips() {
        fun msg(s: String): JsonObject = Json.parseToJsonElement(s).jsonObject
        val chips = """{"role":"assistant","type":"quick_replies","groups":[{"options":["A","B"]}]}"""
        // Of seven messages, the products message without items, the system message and the blank
        // assistant text are dropped. The four left are numbered 1 to 4 in order.
        val items = HistoryMapper.map(
            listOf(
                msg("""{"role":"user","type":"text","text":"hi"}"""),
                msg(chips),
                msg("""{"role":"assistant","type":"products"}"""),
                msg("""{"role":"system","type":"text","text":"x"}"""),
                msg("""{"role":"assistant","type":"text","text":"  "}"""),
                msg("""{"role":"assistant","type":"text","text":"ok"}"""),
                msg(chips),
            ),
        )
        assertEquals(listOf(1L, 2L, 3L, 4L), items.map { it.id })
        // The first chip block has messages after it, so it is locked; the trailing one stays
        // open.
        assertTrue((items[1] as ChatItem.ChipBlock).locked)
        assertFalse((items[3] as ChatItem.ChipBlock).locked)
        // The ok reply is third and has id 3, since dropped messages take no number.
        assertEquals(ChatItem.AssistantText(3, "ok"), items[2])
    }
}
