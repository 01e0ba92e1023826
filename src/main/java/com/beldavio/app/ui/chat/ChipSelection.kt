package com.beldavio.app.ui.chat

import com.beldavio.app.data.api.ReplyGroup

/** Multi-select / message-building logic for the chip block. */
object ChipSelection {

    /**
     * Toggle [option] within group [groupIndex] of [block], per the group's
     * single/multi-select rule. Returns the block unchanged if the group is out
     * of range. Immutable: returns a new ChipBlock.
     */
    fun toggle(block: ChatItem.ChipBlock, groupIndex: Int, option: String): ChatItem.ChipBlock {
        val group = block.groups.getOrNull(groupIndex) ?: return block
        // A group that was never touched has no map entry and counts as empty.
        val current = block.selected[groupIndex] ?: emptySet()
        // Tapping a chosen option always clears it, even in single-select. Single-select with {A}:
        // tap A gives {}, tap B gives {B}. Multi-select gives {A, B}.
        val next = when {
            option in current -> current - option
            group.multiSelect -> current + option
            else -> setOf(option)
        }
        // Adding the pair replaces only this group's entry and keeps the others.
        return block.copy(selected = block.selected + (groupIndex to next))
    }

    /**
     * Build the user's chat message from the current selections.
     *
     * Selections are ordered by each group's declared position in
     * [ChatItem.ChipBlock.groups] and by each group's declared option order,
     * never by insertion into the selected set. Returns null if nothing is selected.
     */
    fun message(block: ChatItem.ChipBlock): String? {
        val parts = block.groups.mapIndexedNotNull { i, group ->
            val chosen = group.options.filter { it in (block.selected[i] ?: emptySet()) }
            if (chosen.isEmpty()) {
                null
            } else {
                val list = chosen.joinToString(", ")
                if (group.label != null) "${group.label}: $list" else list
            }
        }
        // Groups and options share the ", " separator. Example: "Size: S, M, Red".
        return if (parts.isEmpty()) null else parts.joinToString(", ")
    }
}
