package com.beldavio.app.ui.chat

/**
 * Tapping with any item other than a ChatItem.ChipBlock throws ClassCastException, because the
 * cast runs per tap.
 */
internal class ChipTapHandler(
    private val actions: ChatActions,
    private val item: ChatItem,
) : (Int, String) -> Unit {
    override fun invoke(index: Int, option: String) {
        actions.onChipTapped((item as ChatItem.ChipBlock).id, index, option)
    }
}
