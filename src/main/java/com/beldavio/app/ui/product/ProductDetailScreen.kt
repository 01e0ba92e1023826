/*
 * Shows one product's details. ProductDetailRoute collects the view model's state, saved items and
 * compared items as lifecycle-aware state, turns them into plain flags and callbacks, and hands
 * them to ProductDetailScreen, which holds no view-model reference and can be driven directly. The
 * screen shows one of three bodies: the loaded card, a spinner while loading with no card yet, or
 * a failure state whose button calls retry. The compare and save icons and the purchase bar exist
 * only once a card is present. DetailContent stacks the photo gallery, the brand, title and
 * attributes, and one row per store offer.
 */
package com.beldavio.app.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.beldavio.app.R
import com.beldavio.app.data.api.Offer
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.products.isSaved
import com.beldavio.app.ui.Money
import com.beldavio.app.ui.TurkishSuffix
import com.beldavio.app.ui.attributesLine
import com.beldavio.app.ui.upperTr
import com.beldavio.app.ui.chat.NoticeSnackbarEffect
import com.beldavio.app.ui.components.BuldukTopBar
import com.beldavio.app.ui.components.IconSlot
import com.beldavio.app.ui.components.PrimaryButton
import com.beldavio.app.ui.components.ProductGallery
import com.beldavio.app.ui.components.StoreBadge
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.components.compareLabel
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

@Composable
internal fun ProductDetailRoute(
    viewModel: ProductDetailViewModel,
    onBack: () -> Unit,
    onBuy: (ProductCard) -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val saved by viewModel.saved.collectAsStateWithLifecycle()
    val compared by viewModel.compared.collectAsStateWithLifecycle()
    // One host is remembered here and shared by the notice effect and the Scaffold, so snackbars
    // raised for notices show up on this screen.
    val snackbarHost = remember { SnackbarHostState() }
    NoticeSnackbarEffect(state.notice, onShown = viewModel::onNoticeShown, snackbar = snackbarHost)
    ProductDetailScreen(
        state = state,
        isSaved = state.card?.let { card -> isSaved(card, saved) } ?: false,
        onBack = onBack,
        onToggleSave = viewModel::toggleSave,
        onBuy = onBuy,
        onRetry = viewModel::retry,
        isCompared = compared.any { it.id == state.card?.id },
        onToggleCompare = viewModel::toggleCompare,
        snackbarHostState = snackbarHost,
    )
}

@Composable
internal fun ProductDetailScreen(
    state: ProductDetailState,
    isSaved: Boolean,
    onBack: () -> Unit,
    onToggleSave: () -> Unit,
    onBuy: (ProductCard) -> Unit,
    onRetry: () -> Unit,
    isCompared: Boolean = false,
    onToggleCompare: () -> Unit = {},
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    // The Scaffold passes zero content insets, so any system-bar spacing is applied by the
    // children themselves, such as the purchase bar's navigation-bar padding.
    val colors = BuldukTheme.colors
    val card = state.card
    Scaffold(
        containerColor = colors.canvas,
        contentWindowInsets = WindowInsets(0),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            BuldukTopBar(
                title = stringResource(R.string.detail_title),
                onBack = onBack,
                trailing = {
                    if (card != null) {
                        // Both icons are placed only when a card exists, because toggling save or
                        // compare needs a product to act on.
                        Row(verticalAlignment = Alignment.Top) {
                            IconSlot(
                                icon = R.drawable.ic_compare,
                                contentDescription = compareLabel(isCompared),
                                onClick = onToggleCompare,
                                tint = if (isCompared) colors.primary else colors.text,
                            )
                            IconSlot(
                                icon = if (isSaved) R.drawable.ic_heart_filled else R.drawable.ic_heart,
                                contentDescription =
                                if (isSaved) stringResource(R.string.unsave) else stringResource(R.string.save),
                                onClick = onToggleSave,
                                tint = if (isSaved) colors.primary else colors.text,
                            )
                        }
                    }
                },
            )
        },
        bottomBar = { if (card != null) PurchaseBar(card, onBuy) },
    ) { padding ->
        when {
            // The card branch is checked before loading, so content already on screen stays
            // visible even while loading is true, for example during a reload. Reversing these
            // branches would swap the content for a spinner.
            card != null -> DetailContent(card, Modifier.padding(padding))
            state.loading -> Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = colors.primary)
            }
            else -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.detail_failed_title),
                body = stringResource(R.string.detail_failed_body),
                modifier = Modifier.padding(padding),
                actionLabel = stringResource(R.string.retry),
                onAction = onRetry,
            )
        }
    }
}

@Composable
private fun DetailContent(card: ProductCard, modifier: Modifier) {
    val colors = BuldukTheme.colors
    // Counts only offers that carry a price and is used to decide whether a cheapest badge means
    // anything.
    val pricedOffers = card.offers.count { it.price != null }
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // The gallery sits outside the rounded sheet but inside the same scroll, so it scrolls
        // away with the text.
        DetailGallery(card.photos)
        // Sheet below the gallery, carrying identity + the price block
        Column(
            Modifier
                .fillMaxWidth()
                .clip(BuldukShapes.sheetTop)
                .background(colors.surface)
                .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                card.brand?.let {
                    Text(
                        // Turkish-aware uppercasing
                        text = upperTr(it),
                        style = BuldukType.small,
                        color = colors.muted,
                    )
                }
                Text(text = card.title, style = BuldukType.detailTitle, color = colors.text)
                // Nothing is drawn when attributesLine returns null, which avoids an empty muted
                // line.
                attributesLine(card.attributes)?.let {
                    Text(text = it, style = BuldukType.label13, color = colors.muted)
                }
            }
            if (card.offers.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.store_prices),
                        style = BuldukType.label13,
                        color = colors.text,
                    )
                    // Only the first offer can get the highlight, and only if it has a price and
                    // at least two offers are priced. With prices 100 and 120, the first row is
                    // marked. With 100 and no second price, pricedOffers is 1 and nothing is
                    // marked. The code does not compare prices here; it relies on the order of the
                    // list.
                    card.offers.forEachIndexed { i, offer ->
                        OfferRow(offer, isCheapest = i == 0 && offer.price != null && pricedOffers > 1)
                    }
                }
            }
            // The disclosure is shown whether or not there are any offers.
            Text(
                text = stringResource(R.string.affiliate_disclosure),
                style = BuldukType.captionLoose,
                color = colors.muted,
            )
        }
    }
}

@Composable
private fun DetailGallery(photos: List<String>) {
    val colors = BuldukTheme.colors
    // The page count is a lambda read by the pager, so it follows photos.size if the list changes.
    val pagerState = rememberPagerState(pageCount = { photos.size })
    // Saveable, so an open full-screen viewer stays open after a configuration change such as
    // rotation.
    var viewing by rememberSaveable { mutableStateOf(false) }
    ProductGallery(
        images = photos,
        modifier = Modifier.fillMaxWidth().height(286.dp).background(colors.surface),
        state = pagerState,
        scale = ContentScale.Fit,
        onClick = if (photos.isNotEmpty()) ({ viewing = true }) else null,
    )
    // Full-screen viewer, opened on the current page
    if (viewing) {
        PhotoViewer(
            images = photos,
            initialPage = pagerState.currentPage,
            onDismiss = { viewing = false },
        )
    }
}

@Composable
private fun OfferRow(offer: Offer, isCheapest: Boolean) {
    val colors = BuldukTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(BuldukShapes.r12)
            .background(if (isCheapest) colors.successContainer else colors.canvas)
            .border(
                1.dp,
                if (isCheapest) colors.success else colors.border,
                BuldukShapes.r12,
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StoreBadge(offer.store)
            if (isCheapest) {
                Text(
                    text = stringResource(R.string.cheapest),
                    style = BuldukType.badge.copy(fontWeight = null),
                    color = colors.success,
                )
            }
        }
        Text(
            text = offer.price?.let(Money::format) ?: "—",
            style = BuldukType.offerPrice,
            color = if (isCheapest) colors.success else colors.text,
        )
    }
}

@Composable
private fun PurchaseBar(card: ProductCard, onBuy: (ProductCard) -> Unit) {
    val colors = BuldukTheme.colors
    // When the card names a store, the label is built from the store with a Turkish locative
    // suffix plus the plain name. Otherwise a generic buy label is used.
    val buyLabel = card.store
        ?.let { stringResource(R.string.buy_at_store, TurkishSuffix.locative(it), it) }
        ?: stringResource(R.string.buy)
    Column(Modifier.background(colors.surface)) {
        HorizontalDivider(thickness = 1.dp, color = colors.border)
        PrimaryButton(
            text = buyLabel,
            onClick = { onBuy(card) },
            enabled = card.buyUrl != null,
            icon = R.drawable.ic_external_link,
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 28.dp),
        )
    }
}
