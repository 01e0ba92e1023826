/*
 * Forwards a delete tap on one history row to actions.onDelete, passing only that row's id.
 */
package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary

internal class HistoryDeleteRowAction(
    private val actions: HistoryActions,
    private val row: ConversationSummary,
) : () -> Unit {
    override fun invoke() {
        actions.onDelete(row.id)
    }
}
