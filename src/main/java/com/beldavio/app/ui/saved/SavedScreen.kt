/*
 * Shows the user's saved products as a two-column grid, with loading, failure and empty states in
 * its place when there is nothing to list. SavedRoute collects the state and the compared products
 * from SavedViewModel, asks it to load on each lifecycle start and bundles the view-model methods
 * and navigation callbacks into SavedActions. SavedScreen picks exactly one body from that state,
 * and SavedGrid renders a count header plus one SavedItem per card. The compared ids flow down so
 * each tile can mark its compare button, and the bottom CompareBar appears only while at least one
 * product is compared.
 */
package com.beldavio.app.ui.saved

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.R
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.Money
import com.beldavio.app.ui.chat.NoticeSnackbarEffect
import com.beldavio.app.ui.components.CompareBar
import com.beldavio.app.ui.components.MediaCompareButton
import com.beldavio.app.ui.components.MediaIconButton
import com.beldavio.app.ui.components.ProductImage
import com.beldavio.app.ui.components.SavedSkeleton
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** Saved products screen; reloads on every lifecycle start, compare via [MediaCompareButton]. */
@Composable
fun SavedRoute(
    viewModel: SavedViewModel,
    onOpen: (ProductCard) -> Unit,
    onFindProducts: () -> Unit,
    onCompare: () -> Unit,
) {
    // Both flows are collected only while the lifecycle is at least started, so updates arriving
    // in the background are picked up on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val compared by viewModel.compared.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the view model, this calls load each time the screen starts again, so returning
    // from a product page refetches the list; nothing runs on stop.
    LifecycleStartEffect(viewModel) {
        viewModel.load()
        onStopOrDispose { }
    }
    // The notice is routed to the same host that the Scaffold below displays, with onNoticeShown
    // passed in as the view model's callback.
    NoticeSnackbarEffect(state.notice, viewModel::onNoticeShown, snackbarHostState)
    // Compared products are reduced to their ids because the screen only needs counts and
    // membership checks against card ids.
    SavedScreen(
        state = state,
        actions = SavedActions(
            onOpen = onOpen,
            onUnsave = viewModel::unsave,
            onFindProducts = onFindProducts,
            onRetry = viewModel::load,
            onToggleCompare = viewModel::toggleCompare,
            onClearCompare = viewModel::clearCompare,
            onCompare = onCompare,
        ),
        compared = compared.map { it.id },
        snackbarHostState = snackbarHostState,
    )
}

/**
 * Stateless counterpart of SavedRoute; the defaults let it be used with nothing compared and a
 * host of its own.
 */
@Composable
fun SavedScreen(
    state: SavedUiState,
    actions: SavedActions,
    compared: List<String> = emptyList(),
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    val colors = BuldukTheme.colors
    // WindowInsets(0) keeps the Scaffold from adding system-bar insets, so innerPadding covers
    // only the top and bottom bars.
    Scaffold(
        containerColor = colors.canvas,
        contentWindowInsets = WindowInsets(0),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = ComposableSingletonsSavedScreen.topBar,
        bottomBar = {
            if (compared.isNotEmpty()) {
                // The count is the number of compared ids, so two selected products show a count
                // of 2.
                CompareBar(
                    count = compared.size,
                    onClear = actions.onClearCompare,
                    onCompare = actions.onCompare,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                )
            }
        },
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding).fillMaxSize()

        // Order decides precedence: a loading state hides a failure, and a failure with no cards
        // shows retry rather than the empty prompt.
        when {
            // The skeleton gets the same 20, 8 and 20 dp start, top and end insets as the grid's
            // content padding, so the layout does not shift when the cards arrive.
            state.loading -> SavedSkeleton(contentModifier.padding(start = 20.dp, top = 8.dp, end = 20.dp))
            state.failed -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.saved_failed_title),
                body = stringResource(R.string.saved_failed_body),
                modifier = contentModifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry,
            )

            state.cards.isEmpty() -> SystemState(
                icon = R.drawable.ic_heart,
                title = stringResource(R.string.saved_empty_title),
                body = stringResource(R.string.saved_empty_body),
                modifier = contentModifier,
                actionLabel = stringResource(R.string.saved_find_products),
                onAction = actions.onFindProducts,
            )

            else -> SavedGrid(
                cards = state.cards,
                compared = compared,
                actions = actions,
                modifier = contentModifier,
            )
        }
    }
}

@Composable
private fun SavedGrid(
    cards: List<ProductCard>,
    compared: List<String>,
    actions: SavedActions,
    modifier: Modifier = Modifier,
) {
    // Column width comes from the available width minus the 40 dp of side padding and the 16 dp
    // gap, split evenly between the two columns.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // maxLineSpan makes the count header take the full row instead of one column.
        item(span = { GridItemSpan(maxLineSpan) }) {
            // cards.size both selects the plural form and fills the number in the text, so three
            // cards yield the "other" form with 3.
            Text(
                text = pluralStringResource(R.plurals.saved_count, cards.size, cards.size),
                color = BuldukTheme.colors.muted,
                style = BuldukType.label13,
            )
        }
        // Lazy grid keys must be unique; keying by id keeps each tile's state attached to its
        // product when one is unsaved and the rest shift.
        items(cards, key = ProductCard::id) { card ->
            SavedItem(
                card = card,
                compared = card.id in compared,
                onOpen = { actions.onOpen(card) },
                onUnsave = { actions.onUnsave(card) },
                onToggleCompare = { actions.onToggleCompare(card) },
            )
        }
    }
}

@Composable
private fun SavedItem(
    card: ProductCard,
    compared: Boolean,
    onOpen: () -> Unit,
    onUnsave: () -> Unit,
    onToggleCompare: () -> Unit,
) {
    val colors = BuldukTheme.colors
    Column(
        modifier = Modifier.clickable(role = Role.Button, onClick = onOpen),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Height is width divided by 1.0229886, so a 170 dp wide tile is about 166 dp tall; the
        // clip rounds the image and overlays together.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.0229886f)
                .clip(BuldukShapes.r16),
            contentAlignment = Alignment.TopStart,
        ) {
            // matchParentSize fills the box without taking part in measuring it, so the aspect
            // ratio alone sets the tile size.
            ProductImage(image = card.imageUrl, modifier = Modifier.matchParentSize())
            // The compare toggle sits in the top-start corner and the unsave heart in the top-end
            // corner, each inset by 8 dp.
            MediaCompareButton(
                selected = compared,
                onClick = onToggleCompare,
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
            )
            MediaIconButton(
                icon = R.drawable.ic_heart_filled,
                description = stringResource(R.string.unsave),
                onClick = onUnsave,
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                tint = colors.primary,
            )
        }
        // Long titles are cut to one line with an ellipsis, which keeps tiles in the same row
        // close in height.
        Text(
            text = card.title,
            color = colors.text,
            style = BuldukType.gridTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A card without a price gets no price line at all rather than an empty or zero value.
        card.price?.let {
            Text(text = Money.format(it), color = colors.text, style = BuldukType.gridPrice)
        }
    }
}
