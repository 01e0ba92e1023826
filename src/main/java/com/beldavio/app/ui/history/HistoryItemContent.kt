/*
 * Builds the per-index item lambda for a lazy history list. It reads the row at the index,
 * combines its local update date and suggestion count into one subtitle, and passes that to
 * HistoryRow. The open and delete handlers are remembered per actions and row, so the same
 * instances are kept across recompositions.
 */
package com.beldavio.app.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.beldavio.app.R
import com.beldavio.app.data.api.ConversationSummary
import java.time.LocalDate
import java.time.ZoneId

/** Content of one lazy history item: a row with its date and suggestion count. */
internal fun historyItemContent(
    items: List<ConversationSummary>,
    actions: HistoryActions,
    zone: ZoneId,
    today: LocalDate,
    labels: DateLabels,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val row = items[i]
    val dateText =
        parseServerTime(row.updatedAt)?.atZone(zone)?.toLocalDate()?.let {
            // Runs only when updatedAt parses; otherwise dateText stays null and historySubtitle
            // gets no date.
            historyDate(it, today, labels)
        }
    val title = row.title ?: stringResource(R.string.chat_new)
    val count = row.productCount.takeIf { it > 0 }
    val suggestions =
        count?.let {
            // Runs only for positive counts, so a productCount of 0 leaves suggestions null.
            pluralStringResource(R.plurals.history_suggestions, it, it)
        }
    val subtitle = historySubtitle(dateText, suggestions)
    HistoryRow(
        title = title,
        subtitle = subtitle,
        onOpen = remember(actions, row) { HistoryOpenRowAction(actions, row) },
        onDelete = remember(actions, row) { HistoryDeleteRowAction(actions, row) },
    )
}
