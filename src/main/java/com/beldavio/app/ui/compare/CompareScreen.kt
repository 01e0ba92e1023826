/*
 * Shows a side-by-side comparison of the products in the current compare selection. CompareRoute
 * collects the view model's state, closes the screen once the state reports it closed, and wires
 * retry, remove, open and buy into CompareActions. CompareScreen chooses a spinner, a failure
 * state, or the table. CompareTable merges three rows taken from the product cards with the
 * server's rows into one label-to-values list. It then draws one fixed-width column per product,
 * reading each row's value at that product's index.
 */
package com.beldavio.app.ui.compare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.R
import com.beldavio.app.data.api.Comparison
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.Money
import com.beldavio.app.ui.components.BuldukTopBar
import com.beldavio.app.ui.components.PrimaryButton
import com.beldavio.app.ui.components.ProductImage
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.components.TextAction
import com.beldavio.app.ui.formatRating
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** The compare screen over the current compare selection. */
@Composable
fun CompareRoute(
    viewModel: CompareViewModel,
    onBack: () -> Unit,
    onOpenProduct: (ProductCard) -> Unit,
    onBuy: (ProductCard) -> Unit,
) {
    // Collected with the lifecycle, so updates arriving while the screen is stopped are applied on
    // return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Fewer than two products left: there is nothing to compare any more.
    LaunchedEffect(state.closed) { if (state.closed) onBack() }
    // The actions bundle is rebuilt on every recomposition; its callbacks only forward to the view
    // model or the caller.
    CompareScreen(
        state = state,
        actions = CompareActions(
            onBack = onBack,
            onRetry = viewModel::retry,
            onRemove = viewModel::remove,
            onOpen = onOpenProduct,
            onBuy = onBuy,
        ),
    )
}

/**
 * Stateless; loading takes priority, and any non-loading state without a comparison is treated as
 * failed.
 */
@Composable
fun CompareScreen(state: CompareUiState, actions: CompareActions) {
    val colors = BuldukTheme.colors
    Scaffold(
        topBar = { BuldukTopBar(title = stringResource(R.string.compare_title), onBack = actions.onBack) },
        containerColor = colors.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        val comparison = state.comparison
        when {
            state.loading -> Box(modifier, contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.primary)
            }
            // A null comparison with failed still false falls here too, so the table is never
            // drawn without data; retry is the only way forward.
            state.failed || comparison == null -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.compare_failed_title),
                body = stringResource(R.string.compare_failed_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry,
            )
            else -> CompareTable(comparison, actions, modifier)
        }
    }
}

/**
 * Builds rows once per composition and lays products out as columns, so row order is the same in
 * every column.
 */
@Composable
private fun CompareTable(comparison: Comparison, actions: CompareActions, modifier: Modifier) {
    val colors = BuldukTheme.colors
    val products = comparison.products
    // Price, rating and store come from the cards; the server's rows follow, positional per product.
    val rows = listOf(
        stringResource(R.string.compare_price) to products.map { p -> p.price?.let(Money::format) },
        stringResource(R.string.compare_rating) to products.map { p -> p.rating?.let { formatRating(it, p.reviews) } },
        stringResource(R.string.compare_store) to products.map { it.store },
    ) + comparison.rows.map { it.label to it.values }
    // Each row pairs a label with a list indexed like products. With three products, price values
    // [a, null, c] print a, "—", c; a server row with only two values prints "—" in the third
    // column.
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The verdict banner is drawn only when the server sent one; the icon is decorative.
        comparison.verdict?.let { verdict ->
            Row(
                Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(BuldukShapes.r16)
                    .background(colors.primaryContainer).padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(painterResource(R.drawable.ic_sparkles), null, Modifier.size(18.dp), tint = colors.primary)
                Text(verdict, color = colors.onPrimaryContainer, style = BuldukType.body)
            }
        }
        // Columns are a fixed 168dp wide and scroll sideways, so any number of products fits
        // without shrinking.
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The index ties this column to the same position in every row's value list.
            products.forEachIndexed { index, card ->
                Column(
                    Modifier.width(168.dp).clip(BuldukShapes.r16).background(colors.surface)
                        .border(1.dp, colors.border, BuldukShapes.r16).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The photo falls back to null when the card has none; tapping it opens the
                    // product.
                    ProductImage(
                        card.photos.firstOrNull(),
                        Modifier.fillMaxWidth().height(120.dp).clip(BuldukShapes.r12)
                            .clickable(role = Role.Button) { actions.onOpen(card) },
                    )
                    Text(card.title, color = colors.text, style = BuldukType.cardTitle, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    rows.forEach { (label, values) ->
                        Text(label, color = colors.muted, style = BuldukType.caption)
                        // A missing index or a null value both print a dash, so short or sparse
                        // rows never throw.
                        Text(values.getOrNull(index) ?: "—", color = colors.text, style = BuldukType.label13)
                    }
                    // Buying needs a buy URL; without one the button stays visible but fades and
                    // ignores taps.
                    PrimaryButton(
                        text = stringResource(R.string.buy),
                        onClick = { actions.onBuy(card) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = card.buyUrl != null,
                    )
                    // Removing may leave fewer than two products, which is when the route's closed
                    // effect pops the screen.
                    TextAction(stringResource(R.string.compare_remove), { actions.onRemove(card) }, Modifier.fillMaxWidth())
                }
            }
        }
    }
}
