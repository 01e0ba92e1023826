/*
 * Holds the history screen state, which starts out loading with no rows. visibleRows recomputes
 * the title filter on every read instead of caching it.
 */
package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary
import com.beldavio.app.ui.chat.Notice

data class HistoryUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val rows: List<ConversationSummary> = emptyList(),
    val query: String = "",
    val notice: Notice? = null,
    val confirmingDeleteAll: Boolean = false,
) {
    /** Rows whose title matches [query]. */
    val visibleRows: List<ConversationSummary> get() = filterByTitle(rows, query)
}
