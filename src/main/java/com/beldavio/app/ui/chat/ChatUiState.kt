package com.beldavio.app.ui.chat

/**
 * Every field has a default, so ChatUiState() is an empty, closed, idle chat with no conversation
 * id.
 */
data class ChatUiState(
    val conversationId: String? = null,
    val items: List<ChatItem> = emptyList(),
    val input: String = "",
    val streaming: Boolean = false,
    val status: String? = null,
    val offline: Boolean = false,
    val notice: Notice? = null,
    /** The last text the user sent, so a failed reply can be retried. */
    val lastUserText: String? = null,
    /** True while a retry is posting the same text again. */
    val retrying: Boolean = false,
    /** Whether the text input row is expanded. Starts closed. */
    val textOpen: Boolean = false,
    /** True while an existing conversation is being reloaded from its id. */
    val opening: Boolean = false,
    /** The most recent attempt to open a conversation failed. */
    val openFailed: Boolean = false,
    /** A title known for the conversation from elsewhere, used by [title] when
     * no user message is on hand. */
    val knownTitle: String? = null,
    val nextId: Long = 1L,
) {
    /** The conversation's title: the text of the first user message, or
     * [knownTitle] when there is none. */
    val title: String?
        get() = items.filterIsInstance<ChatItem.UserText>()
            .firstNotNullOfOrNull { it.text }
            ?: knownTitle

    /** The last chip block if it is unlocked and has a selection, otherwise null. */
    val pendingChips: ChatItem.ChipBlock?
        get() = items.filterIsInstance<ChatItem.ChipBlock>().lastOrNull()
            ?.takeIf { !it.locked && it.hasSelection }

    /**
     * Sending is blocked while a reply streams. A selected chip block in the last, unlocked
     * position allows sending even when the input is blank.
     */
    val canSend: Boolean
        get() = !streaming && (input.isNotBlank() || pendingChips != null)
}
