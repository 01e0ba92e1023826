/*
 * Shows the saved conversation history with a search field, per-row delete and a confirmed
 * delete-all. HistoryRoute links HistoryViewModel to the stateless HistoryScreen: the screen reads
 * only HistoryUiState and sends every user action back through HistoryActions. HistoryScreen shows
 * one body, chosen in priority order: the loading skeleton, a failure with retry, the empty state,
 * a no-results state, or the lazy list of visibleRows. The delete-all dialog sits on top only
 * while confirmingDeleteAll is set.
 */
package com.beldavio.app.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.R
import com.beldavio.app.data.api.ConversationSummary
import com.beldavio.app.ui.chat.NoticeSnackbarEffect
import com.beldavio.app.ui.components.BuldukTopBar
import com.beldavio.app.ui.components.HistorySkeleton
import com.beldavio.app.ui.components.IconSlot
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun HistoryRoute(
    viewModel: HistoryViewModel,
    onBack: () -> Unit,
    onOpen: (ConversationSummary) -> Unit,
) {
    // Collection runs only while the lifecycle is at least STARTED. Each new state from the view
    // model recomposes everything below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The remembered host survives recomposition. It is passed both to NoticeSnackbarEffect and to
    // the Scaffold, so notices show in the host that is actually on screen.
    val snackbarHostState = remember { SnackbarHostState() }

    // Ekran ön plana her döndüğünde listeyi tazele; ilk açılışı da karşılar.
    LifecycleStartEffect(viewModel) {
        // The effect is keyed on viewModel, so handing in a different view model restarts it and
        // loads again.
        viewModel.load()
        // The API requires a stop block; there is nothing to undo when the screen stops.
        onStopOrDispose {}
    }
    // Passes the current notice, the callback that marks it shown, and the shared host.
    NoticeSnackbarEffect(state.notice, viewModel::onNoticeShown, snackbarHostState)

    // Retry reuses load, the same call the lifecycle refresh makes, so both paths reload the list
    // the same way.
    HistoryScreen(
        state = state,
        actions =
            HistoryActions(
                onBack = onBack,
                onQueryChange = viewModel::onQueryChange,
                onOpen = onOpen,
                onDelete = viewModel::delete,
                onAskDeleteAll = viewModel::askDeleteAll,
                onConfirmDeleteAll = viewModel::deleteAll,
                onDismissDeleteAll = viewModel::dismissDeleteAll,
                onRetry = viewModel::load,
            ),
        snackbarHostState = snackbarHostState,
    )
}

/**
 * Stateless. today and zone are parameters so a caller can pin the date; otherwise they default to
 * the current date in the system zone, read again on every recomposition.
 */
@Composable
fun HistoryScreen(
    state: HistoryUiState,
    actions: HistoryActions,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    today: LocalDate = LocalDate.now(),
    zone: ZoneId = ZoneId.systemDefault(),
) {
    val palette = BuldukTheme.colors
    // Localized labels are read from resources on each composition. They are handed to
    // historyItemContent together with today and zone, which the row subtitles depend on.
    val dateLabels =
        DateLabels(
            today = stringResource(R.string.history_today),
            yesterday = stringResource(R.string.history_yesterday),
            months = stringArrayResource(R.array.history_months).toList(),
        )

    // WindowInsets(0) stops the Scaffold from adding system insets, so padding holds only the bar
    // sizes. The trash action checks rows, not visibleRows, so it stays enabled when a search
    // hides every row.
    Scaffold(
        topBar = {
            BuldukTopBar(
                title = stringResource(R.string.history_title),
                onBack = actions.onBack,
                trailing = {
                    IconSlot(
                        icon = R.drawable.ic_trash,
                        contentDescription = stringResource(R.string.history_delete_all),
                        onClick = actions.onAskDeleteAll,
                        enabled = state.rows.isNotEmpty(),
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = palette.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(start = 20.dp, top = 8.dp, end = 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // This uses all rows rather than the filtered ones. A query that matches nothing keeps
            // the field visible so it can be edited, and the field can also appear while loading
            // or failed if rows are still held.
            if (state.rows.isNotEmpty()) {
                HistorySearchField(query = state.query, onQueryChange = actions.onQueryChange)
            }

            when {
                // Branch order matters: loading wins over failed, and failed is checked before
                // emptiness. So a failed load with no rows shows the retry state, not the empty
                // message.
                state.loading ->
                    HistorySkeleton()
                state.failed ->
                    SystemState(
                        icon = R.drawable.ic_wifi_off,
                        title = stringResource(R.string.history_failed_title),
                        body = stringResource(R.string.history_failed_body),
                        actionLabel = stringResource(R.string.retry),
                        onAction = actions.onRetry,
                        modifier = Modifier.weight(1f),
                    )
                // No conversations at all, whatever the query is.
                state.rows.isEmpty() ->
                    SystemState(
                        icon = R.drawable.ic_message_circle,
                        title = stringResource(R.string.history_empty_title),
                        body = stringResource(R.string.history_empty_body),
                        modifier = Modifier.weight(1f),
                    )
                // Conversations exist, but the current filter leaves none visible.
                state.visibleRows.isEmpty() ->
                    SystemState(
                        icon = R.drawable.ic_search,
                        title = stringResource(R.string.history_no_results),
                        body = stringResource(R.string.history_no_results_body),
                        modifier = Modifier.weight(1f),
                    )
                else ->
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // One snapshot feeds count, key, content type and content, so all four
                        // read the same list in one pass.
                        val rows = state.visibleRows
                        // The key source is the summary id. LazyColumn needs keys to be unique
                        // across the list, so visibleRows must never hold two summaries with the
                        // same id. The cast assumes every element is a ConversationSummary.
                        items(
                            count = rows.size,
                            key = HistoryItemKeyAt({ (it as ConversationSummary).id }, rows),
                            contentType = HistoryItemContentTypeAt(HistoryItemNoContentType, rows),
                            itemContent = historyItemContent(rows, actions, zone, today, dateLabels),
                        )
                    }
            }
        }
    }

    // Composed after the Scaffold, so the dialog covers the whole screen for as long as the flag
    // stays true.
    if (state.confirmingDeleteAll) {
        DeleteAllDialog(actions)
    }
}

/**
 * A controlled field. It always shows query from state and sends each edit to onQueryChange, so
 * typed text appears only once the caller feeds it back as the new query.
 */
@Composable
private fun HistorySearchField(
    query: String,
    onQueryChange: (String) -> Unit,
) {
    val palette = BuldukTheme.colors
    // Used only by the Search key, which clears focus and sends no separate event.
    val focusManager = LocalFocusManager.current

    // Clipping before background makes the fill pill-shaped. The border is drawn with the same
    // shape so the two line up.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(BuldukShapes.pill)
                .background(palette.surface)
                .border(1.dp, palette.border, BuldukShapes.pill)
                .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_search),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = palette.muted,
        )
        // weight(1f) gives the field all the width left after the icon and the spacing.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            textStyle = BuldukType.text14.copy(color = palette.text),
            singleLine = true,
            cursorBrush = SolidColor(palette.primary),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            decorationBox = { inner ->
                Box {
                    // The hint is drawn only for an empty query. It shares the Box with the
                    // editable text and is drawn under it.
                    if (query.isEmpty()) {
                        Text(
                            text = stringResource(R.string.history_search_hint),
                            style = BuldukType.text14,
                            color = palette.muted,
                        )
                    }
                    // The decoration box must call inner exactly once; otherwise the editable text
                    // and cursor are not shown.
                    inner()
                }
            },
        )
    }
}

/**
 * The whole row opens the conversation, while the trailing icon has its own delete callback. An
 * empty subtitle drops its line entirely.
 */
@Composable
internal fun HistoryRow(
    title: String,
    subtitle: String,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    val palette = BuldukTheme.colors

    // Clipping before clickable keeps the touch feedback inside the rounded shape.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 74.dp)
                .clip(BuldukShapes.r16)
                .clickable(onClick = onOpen),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 44dp circular badge with a centered 20dp icon.
        Box(
            modifier =
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(palette.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_message_circle),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = palette.primary,
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Long titles stop at two lines and end in an ellipsis.
            Text(
                text = title,
                style = BuldukType.button,
                color = palette.text,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitle.isNotEmpty()) {
                // Limited to one line with no overflow set, so longer text is cut off rather than
                // ellipsized.
                Text(
                    text = subtitle,
                    style = BuldukType.small,
                    color = palette.muted,
                    maxLines = 1,
                )
            }
        }

        // Delete goes through its own callback and never passes through onOpen.
        IconSlot(
            icon = R.drawable.ic_trash_small,
            contentDescription = stringResource(R.string.history_delete),
            tint = palette.muted,
            iconSize = 18.dp,
            onClick = onDelete,
        )
    }
}

/**
 * Tapping outside, pressing back and the cancel button all call onDismissDeleteAll. Only the
 * confirm button calls onConfirmDeleteAll.
 */
@Composable
private fun DeleteAllDialog(actions: HistoryActions) {
    val palette = BuldukTheme.colors
    AlertDialog(
        onDismissRequest = actions.onDismissDeleteAll,
        containerColor = palette.surface,
        title = {
            Text(
                text = stringResource(R.string.history_delete_all_title),
                style = BuldukType.appBarTitle,
                color = palette.text,
            )
        },
        text = {
            Text(
                text = stringResource(R.string.history_delete_all_body),
                style = BuldukType.stateBody,
                color = palette.muted,
            )
        },
        confirmButton = {
            TextButton(onClick = actions.onConfirmDeleteAll) {
                // The error color marks this as the destructive choice.
                Text(
                    text = stringResource(R.string.history_delete_confirm),
                    style = BuldukType.button,
                    color = palette.error,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = actions.onDismissDeleteAll) {
                // Cancel uses the plain text color, unlike the red confirm label.
                Text(
                    text = stringResource(R.string.history_delete_cancel),
                    style = BuldukType.button,
                    color = palette.text,
                )
            }
        },
    )
}
