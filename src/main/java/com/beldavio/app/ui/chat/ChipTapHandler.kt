package com.beldavio.app.ui.chat

/**
 * Reports a chip tap in [item] with the tapped group's index and option.
 */
internal class ChipTapHandler(
    private val actions: ChatActions,
    private val item: ChatItem.ChipBlock,
) : (Int, String) -> Unit {
    override fun invoke(index: Int, option: String) {
        actions.onChipTapped(item.id, index, option)
    }
}
