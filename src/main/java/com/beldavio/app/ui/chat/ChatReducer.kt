/*
 * Computes chat screen state changes as pure functions that return a modified copy of ChatUiState.
 * A user send or retry starts streaming, stream events then pass through reduce, and streaming
 * ends on Done, Error or a failure. textOpen marks whether the last AssistantText may still grow;
 * appending any item closes it, as do status, preferences and done events. nextId is a counter
 * that advances on each new item, so item ids stay unique.
 */
package com.beldavio.app.ui.chat

import com.beldavio.app.data.chat.ChatEvent

/** The pure chat state steps. */
internal object ChatReducer {
    /**
     * Locking chip blocks first freezes every earlier reply block, so chipTapped ignores taps on
     * old choices. The new bubble takes nextId, and then nextId is advanced.
     */
    fun userSent(state: ChatUiState, text: String): ChatUiState = state.copy(
        items = state.items.lockChips().withoutErrors() + ChatItem.UserText(state.nextId, text),
        input = "",
        streaming = true,
        status = null,
        offline = false,
        lastUserText = text,
        retrying = false,
        textOpen = false,
        nextId = state.nextId + 1,
    )

    /** A retry must never stack a second connection_lost bubble. */
    fun retrying(state: ChatUiState): ChatUiState = state.copy(
        items = state.items.withoutErrors(),
        streaming = true,
        status = null,
        offline = false,
        retrying = true,
        textOpen = false,
    )

    fun reduce(state: ChatUiState, event: ChatEvent): ChatUiState = when (event) {
        is ChatEvent.TextDelta -> state.appendText(event.text)
        // If a status, chip or product already closed the bubble, the reset does nothing instead
        // of removing content that belongs to someone else.
        ChatEvent.TextReset -> {
            // Retract only the turn's own open bubble.
            val last = state.items.lastOrNull()
            if (state.textOpen && last is ChatItem.AssistantText) {
                state.copy(items = state.items.dropLast(1), textOpen = false)
            } else {
                state
            }
        }
        is ChatEvent.Status -> state.copy(status = event.text, textOpen = false)
        is ChatEvent.QuickReplies ->
            state.append(ChatItem.ChipBlock(state.nextId, event.groups))
        is ChatEvent.Products -> state.append(ChatItem.ProductCarousel(state.nextId, event.items))
            .copy(status = null)
        ChatEvent.PreferencesUpdated -> state.copy(textOpen = false)
        is ChatEvent.Error -> state.append(ChatItem.ErrorItem(state.nextId, event.code))
            .copy(streaming = false, status = null)
        ChatEvent.Done -> state.copy(streaming = false, status = null, textOpen = false)
    }

    fun failed(state: ChatUiState, failure: ChatFailure): ChatUiState = when (failure) {
        ChatFailure.OFFLINE -> state.copy(streaming = false, status = null, offline = true)
        // Only a BUSY during a retry puts back the connection_lost bubble that retrying cleared;
        // otherwise just the notice appears.
        ChatFailure.BUSY -> state.showDropRecovery(state)
            .copy(streaming = false, status = null, notice = Notice.REPLY_IN_PROGRESS)
        ChatFailure.DROPPED -> state.append(ChatItem.ErrorItem(state.nextId, "connection_lost"))
            .copy(streaming = false, status = null)
    }

    fun chipTapped(state: ChatUiState, itemId: Long, groupIndex: Int, option: String): ChatUiState {
        val chip = state.items.find { it.id == itemId } as? ChatItem.ChipBlock
        // Unknown ids, non-chip items and locked blocks leave the state unchanged.
        if (chip == null || chip.locked) return state
        return state.replaceItem(itemId, ChipSelection.toggle(chip, groupIndex, option))
    }

    /** Consecutive deltas coalesce into the open bubble. */
    private fun ChatUiState.appendText(text: String): ChatUiState {
        val last = items.lastOrNull()
        // For example, an open bubble "Hel" plus the delta "lo" becomes "Hello" and nextId stays
        // the same; otherwise a new bubble takes nextId and reopens textOpen.
        return if (textOpen && last is ChatItem.AssistantText) {
            copy(items = items.dropLast(1) + last.copy(text = last.text + text))
        } else {
            append(ChatItem.AssistantText(nextId, text)).copy(textOpen = true)
        }
    }

    private fun ChatUiState.showDropRecovery(previous: ChatUiState): ChatUiState =
        if (previous.retrying) {
            append(ChatItem.ErrorItem(nextId, "connection_lost"))
        } else {
            this
        }

    /**
     * Each append closes the open text bubble and advances nextId, which keeps ids unique.
     */
    private fun ChatUiState.append(item: ChatItem): ChatUiState =
        copy(items = items + item, textOpen = false, nextId = nextId + 1)

    private fun ChatUiState.replaceItem(id: Long, item: ChatItem): ChatUiState =
        copy(items = items.map { if (it.id == id) item else it })

    private fun List<ChatItem>.lockChips(): List<ChatItem> =
        map { if (it is ChatItem.ChipBlock) it.copy(locked = true) else it }

    private fun List<ChatItem>.withoutErrors(): List<ChatItem> =
        filterNot { it is ChatItem.ErrorItem }
}
