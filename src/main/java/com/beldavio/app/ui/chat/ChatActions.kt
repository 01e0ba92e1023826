package com.beldavio.app.ui.chat

import com.beldavio.app.data.api.ProductCard

/** Screen-level event wiring, carried down as one value so the composable tree isn't a parade of
 *  individual callbacks. Defaults no-op. */
data class ChatActions(
    val onInputChange: (String) -> Unit = {},
    val onSend: () -> Unit = {},
    val onSuggestion: (String) -> Unit = {},
    val onChipTapped: (Long, Int, String) -> Unit = { _, _, _ -> },
    val onRetry: () -> Unit = {},
    val onNewChat: () -> Unit = {},
    val onOpenProduct: (ProductCard) -> Unit = {},
    val onBuy: (ProductCard) -> Unit = {},
    val onToggleSave: (ProductCard) -> Unit = {},
    val onOpenHistory: () -> Unit = {},
    val onToggleCompare: (ProductCard) -> Unit = {},
    val onClearCompare: () -> Unit = {},
    val onCompare: () -> Unit = {},
)
