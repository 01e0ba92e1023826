/*
 * Forwards an open tap on one history row to actions.onOpen, passing the whole row.
 */
package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary

internal class HistoryOpenRowAction(
    private val actions: HistoryActions,
    private val row: ConversationSummary,
) : () -> Unit {
    override fun invoke() {
        actions.onOpen(row)
    }
}
