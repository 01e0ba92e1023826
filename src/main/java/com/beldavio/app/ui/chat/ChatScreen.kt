/*
 * Renders the Chat tab. ChatRoute collects the view model's state, saved map and compare list,
 * plus the suggestions repository, into plain values. It hands them, with one ChatActions bundle,
 * to ChatScreen, which keeps no state of its own. ChatScreen picks one body by a fixed priority:
 * opening spinner, open failure, offline, greeting, then conversation. The compare bar and input
 * row stay in the bottom bar throughout. While a reply streams, the conversation list adds one
 * trailing status, skeleton or typing item, and every user action goes back out through
 * ChatActions.
 */
package com.beldavio.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.R
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.suggestions.SuggestionsRepository
import com.beldavio.app.ui.components.BuldukMarkBar
import com.beldavio.app.ui.components.CompareBar
import com.beldavio.app.ui.components.IconSlot
import com.beldavio.app.ui.components.QuickReplyChip
import com.beldavio.app.ui.components.SearchStatus
import com.beldavio.app.ui.components.SkeletonCarousel
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.components.TypingBubble
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** The Chat tab: connects [ChatViewModel] and the suggestions to the stateless [ChatScreen]. */
@Composable
fun ChatRoute(
    viewModel: ChatViewModel,
    suggestions: SuggestionsRepository,
    onOpenProduct: (ProductCard) -> Unit,
    onBuy: (ProductCard) -> Unit,
    onOpenHistory: () -> Unit,
    onOpenCompare: () -> Unit,
) {
    // Lifecycle-aware collection stops reading these flows while the screen is below STARTED and
    // picks up the latest values on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val saved by viewModel.saved.collectAsStateWithLifecycle()
    val compared by viewModel.compared.collectAsStateWithLifecycle()
    // Null until the repository has a list, either cached or fetched; the call to ChatScreen below
    // falls back to the bundled string array in that case.
    val loaded by suggestions.items.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; a new host would drop a snackbar that is
    // already showing.
    val snackbar = remember { SnackbarHostState() }
    // The cached list shows at once; this brings the server's current one.
    LaunchedEffect(suggestions) { suggestions.refresh() }
    // Passes the pending notice, the view model's acknowledgement callback and the host together,
    // so one notice is shown and then reported as shown.
    NoticeSnackbarEffect(state.notice, viewModel::onNoticeShown, snackbar)
    // Keyed only on viewModel, so the navigation callbacks captured here are those from the first
    // composition with this view model, and the bundle keeps the same identity across
    // recompositions.
    val actions = remember(viewModel) {
        ChatActions(
            onInputChange = viewModel::onInputChange,
            onSend = viewModel::onSend,
            onSuggestion = viewModel::send,
            onChipTapped = viewModel::onChipTapped,
            onRetry = viewModel::retry,
            onNewChat = viewModel::newChat,
            onOpenProduct = onOpenProduct,
            onBuy = onBuy,
            onToggleSave = viewModel::toggleSave,
            onOpenHistory = onOpenHistory,
            onToggleCompare = viewModel::toggleCompare,
            onClearCompare = viewModel::clearCompare,
            onCompare = onOpenCompare,
        )
    }
    // Compare membership is reduced to product ids here, so the stateless screen compares strings
    // and not whole cards.
    ChatScreen(
        state = state,
        actions = actions,
        suggestions = loaded ?: stringArrayResource(R.array.home_suggestions).toList(),
        saved = saved,
        compared = compared.map { it.id },
        snackbar = snackbar,
    )
}

/**
 * Stateless body of the Chat tab; everything it shows comes from its arguments, and the default
 * snackbar host lets it be called without ChatRoute.
 */
@Composable
fun ChatScreen(
    state: ChatUiState,
    actions: ChatActions,
    suggestions: List<String>,
    saved: Map<String, Boolean>,
    compared: List<String>,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
) {
    val colors = BuldukTheme.colors
    // Content insets are zeroed because the top bar pads for the status bar itself and the bottom
    // column pads for the keyboard; Scaffold padding then only reserves the bars' own heights.
    Scaffold(
        topBar = {
            BuldukMarkBar(
                title = stringResource(R.string.wordmark),
                leading = { IconSlot(R.drawable.ic_history, stringResource(R.string.history_title), actions.onOpenHistory) },
                trailing = { IconSlot(R.drawable.ic_plus, stringResource(R.string.chat_new), actions.onNewChat) },
            )
        },
        bottomBar = {
            Column(Modifier.imePadding()) {
                // The compare bar appears once one product is compared and sits inside the same
                // imePadding column as the input, so both rise with the keyboard.
                if (compared.isNotEmpty()) {
                    CompareBar(
                        count = compared.size,
                        onClear = actions.onClearCompare,
                        onCompare = actions.onCompare,
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                    )
                }
                InputRow(state, actions)
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = colors.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        // Order decides ties: while opening is true the spinner wins even if offline is also set,
        // and the greeting only shows when none of the three flags holds.
        when {
            state.opening -> Box(modifier, contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.primary)
            }
            state.openFailed -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.open_failed_title),
                body = stringResource(R.string.open_failed_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry,
            )
            // Offline shows this state instead of an error bubble; retry sends the last text again.
            state.offline -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.offline_title),
                body = stringResource(R.string.offline_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry,
            )
            // Streaming with no items yet still goes to Conversation, so the typing or status item
            // appears straight after the first send rather than the greeting staying up.
            state.items.isEmpty() && !state.streaming -> Greeting(suggestions, actions, modifier)
            else -> Conversation(state, actions, saved, compared, modifier)
        }
    }
}

/**
 * Scrollable start screen; each suggestion chip sends its own text as a message through
 * onSuggestion.
 */
@Composable
private fun Greeting(suggestions: List<String>, actions: ChatActions, modifier: Modifier) {
    val colors = BuldukTheme.colors
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(stringResource(R.string.home_greeting), color = colors.text, style = BuldukType.greeting)
        Text(stringResource(R.string.home_subtitle), color = colors.muted, style = BuldukType.bodyLoose)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            suggestions.forEach { QuickReplyChip(text = it, onClick = { actions.onSuggestion(it) }) }
        }
    }
}

/**
 * Lazy list of chat items plus, while streaming, one extra trailing item that is not part of
 * state.items.
 */
@Composable
private fun Conversation(
    state: ChatUiState,
    actions: ChatActions,
    saved: Map<String, Boolean>,
    compared: List<String>,
    modifier: Modifier,
) {
    val items = state.items
    val listState = rememberLazyListState()
    // Item content is built once per call from the current items, state and selection and is then
    // invoked per index by the lazy list below.
    val content = ChatScreenItemContent(items, actions, state, saved, compared)
    // Follow the conversation as it grows.
    LaunchedEffect(items.size, state.streaming) {
        // Targets the last ChatItem, not the trailing streaming item. The effect restarts when the
        // count changes or streaming flips, but not when an existing item's text grows.
        if (items.isNotEmpty()) listState.animateScrollToItem(items.lastIndex)
    }
    LazyColumn(
        modifier,
        state = listState,
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys come from each ChatItem's id, so Compose keeps scroll position and item state
        // across inserts; ids must be unique, as LazyColumn rejects duplicate keys. Content types
        // use the item's runtime class name, so rows are reused only between items of the same
        // class.
        items(
            count = items.size,
            key = ConversationItemKeyLookup({ (it as ChatItem).id }, items),
            contentType = ConversationContentTypeLookup({ it?.javaClass?.simpleName }, items),
        ) { index -> content(this, index) }
        if (state.streaming) {
            item {
                // A non-null status means a search is running, shown with a skeleton carousel.
                // Otherwise a typing bubble shows only until reply text has opened; once textOpen
                // is set, this trailing item stays empty.
                val status = state.status
                if (status != null) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        SearchStatus(status, Modifier.padding(horizontal = 16.dp))
                        SkeletonCarousel()
                    }
                } else if (!state.textOpen) {
                    Box(Modifier.padding(horizontal = 16.dp)) { TypingBubble() }
                }
            }
        }
    }
}

/**
 * Single-row composer: a growing pill text field and the send icon, drawn on the canvas colour so
 * list content does not show through.
 */
@Composable
private fun InputRow(state: ChatUiState, actions: ChatActions) {
    val colors = BuldukTheme.colors
    Row(
        Modifier.fillMaxWidth().background(colors.canvas).padding(start = 16.dp, end = 8.dp, top = 6.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Controlled field: it always shows state.input, and each edit goes to the view model and
        // comes back as new state. maxLines = 4 lets it grow to four lines before it scrolls.
        BasicTextField(
            value = state.input,
            onValueChange = actions.onInputChange,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clip(BuldukShapes.pill)
                .background(colors.surface)
                .border(1.dp, colors.border, BuldukShapes.pill)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            textStyle = BuldukType.text14.copy(color = colors.text),
            cursorBrush = SolidColor(colors.primary),
            maxLines = 4,
            decorationBox = { inner ->
                Box {
                    // The hint is drawn in the same Box under the inner field and only while input
                    // is empty, so it disappears on the first typed character.
                    if (state.input.isEmpty()) Text(stringResource(R.string.input_hint), color = colors.muted, style = BuldukType.text14)
                    inner()
                }
            },
        )
        // Enabled follows state.canSend; when disabled, IconSlot fades to 35% and ignores taps.
        IconSlot(
            icon = R.drawable.ic_arrow_up,
            contentDescription = stringResource(R.string.send),
            onClick = actions.onSend,
            tint = colors.primary,
            enabled = state.canSend,
        )
    }
}
