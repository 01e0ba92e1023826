package com.beldavio.app.ui.chat

import com.beldavio.app.R

import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.api.ReplyGroup

/** A rendered chat entry, keyed stably by [id]. */
sealed interface ChatItem {
    /**
     * Unique within a chat; the reducer finds and replaces items by this value.
     */
    val id: Long

    data class UserText(override val id: Long, val text: String) : ChatItem

    /** Streaming assistant prose; consecutive deltas append to one of these. */
    data class AssistantText(override val id: Long, val text: String) : ChatItem

    /** The composed reply; a single unlabeled single-select group sends on tap. */
    data class ChipBlock(
        override val id: Long,
        val groups: List<ReplyGroup>,
        val selected: Map<Int, Set<String>> = emptyMap(),
        val locked: Boolean = false,
    ) : ChatItem {
        /**
         * True only for exactly one unlabeled single-select group; anything else needs an explicit
         * send.
         */
        val sendsOnTap: Boolean
            get() = groups.size == 1 && groups[0].label == null && !groups[0].multiSelect

        /**
         * A group whose set has been emptied counts as unselected.
         */
        val hasSelection: Boolean
            get() = selected.values.any { it.isNotEmpty() }
    }

    data class ProductCarousel(override val id: Long, val cards: List<ProductCard>) : ChatItem

    data class ErrorItem(override val id: Long, val code: String) : ChatItem
}

/** The text an error bubble shows for the backend's (or the stream's) error [code]. */
fun errorRes(code: String): Int = when (code) {
    "connection_lost" -> R.string.error_connection_lost
    "refused" -> R.string.error_refused
    else -> R.string.error_generic
}
