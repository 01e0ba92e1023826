package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary

/** The event callbacks of the history screen, grouped into one value.
 *  [onAskDeleteAll] opens the confirmation; [onConfirmDeleteAll] confirms it. */
data class HistoryActions(
    val onBack: () -> Unit = {},
    val onQueryChange: (String) -> Unit = {},
    val onOpen: (ConversationSummary) -> Unit = {},
    val onDelete: (String) -> Unit = {},
    val onAskDeleteAll: () -> Unit = {},
    val onConfirmDeleteAll: () -> Unit = {},
    val onDismissDeleteAll: () -> Unit = {},
    val onRetry: () -> Unit = {},
)
