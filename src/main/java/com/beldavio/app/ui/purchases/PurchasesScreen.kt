/*
 * Renders the purchase history screen. PurchasesRoute collects the view model's state with
 * lifecycle awareness, reloads it on each start and passes it to PurchasesScreen with its
 * callbacks. PurchasesScreen shows one of four views: a skeleton while loading, a retry state on
 * failure, a chat prompt when the list is empty, or a lazy list with a leading item and one
 * PurchaseCard per purchase. Each card shows the title, a subtitle built from the store, the
 * purchase time, localized month names and the given zone, a status badge, an optional order
 * value, and a button that opens the purchase's orders URL.
 */
package com.beldavio.app.ui.purchases

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.beldavio.app.R
import com.beldavio.app.data.api.Purchase
import com.beldavio.app.ui.Money
import com.beldavio.app.ui.components.PurchasesSkeleton
import com.beldavio.app.ui.components.SecondaryButton
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.product.openInCustomTab
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import com.beldavio.app.ui.theme.LightColors

import java.time.ZoneId

@Composable
fun PurchasesRoute(viewModel: PurchasesViewModel, onStartChat: () -> Unit) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state stops updating while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Re-fetch on every ON_START: on first entry and whenever the screen becomes visible again.
    LifecycleStartEffect(viewModel) {
        // The effect is keyed on viewModel, so passing a different instance restarts it and loads
        // from that instance.
        viewModel.load()
        // There is nothing to undo on stop, but LifecycleStartEffect's block must end with
        // onStopOrDispose, so an empty one is supplied.
        onStopOrDispose {}
    }
    // onOpenOrders receives the tapped purchase and opens its ordersUrl with the composition's
    // context. Retry calls the same load used on start.
    PurchasesScreen(
        state = state,
        actions = PurchasesActions(
            onOpenOrders = { openInCustomTab(context, it.ordersUrl) },
            onStartChat = onStartChat,
            onRetry = viewModel::load,
        ),
    )
}

@Composable
fun PurchasesScreen(state: PurchasesUiState, actions: PurchasesActions, zone: ZoneId = ZoneId.systemDefault()) {
    Scaffold(
        topBar = PurchasesScreenSingletons.topBarLambda,
        containerColor = BuldukTheme.colors.canvas,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        // The order of the checks decides the view. While loading, the skeleton replaces
        // everything, even a list from an earlier load. The empty state appears only when neither
        // loading nor failed is set.
        if (state.loading) {
            PurchasesSkeleton(modifier.padding(start = 20.dp, top = 8.dp, end = 20.dp))
        } else if (state.failed) {
            SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.purchases_failed_title),
                body = stringResource(R.string.purchases_failed_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry,
            )
        } else if (state.purchases.isEmpty()) {
            SystemState(
                icon = R.drawable.ic_shopping_bag,
                title = stringResource(R.string.purchases_empty_title),
                body = stringResource(R.string.purchases_empty_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.purchases_start_chat),
                onAction = actions.onStartChat,
            )
        } else {
            // The month names are resolved once per composition and shared by every item's
            // subtitle, rather than looked up for each card.
            val months = stringArrayResource(R.array.history_months).toList()
            LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item(content = PurchasesScreenSingletons.itemLambda)
                // Keying by id keeps each card's position and state stable across reloads. Ids
                // must be unique, because LazyColumn throws on duplicate keys.
                items(state.purchases, key = { it.id }) { purchase ->
                    val subtitle =
                        purchaseSubtitle(purchase.store, purchase.purchasedAt, months, zone)
                    // The lambda captures this item's purchase, so the shared onOpenOrders
                    // callback knows which order to open.
                    PurchaseCard(purchase, subtitle) { actions.onOpenOrders(purchase) }
                }
            }
        }
    }
}

/** Info note about the store's responsibility for purchases. */
@Composable
internal fun StoreResponsibility(modifier: Modifier = Modifier) {
    val colors = BuldukTheme.colors
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(BuldukShapes.r16)
                .background(colors.primaryContainer)
                .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is decorative, so contentDescription is null and screen readers skip it.
        Icon(
            painterResource(R.drawable.ic_info),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.primary,
        )
        Text(
            text = stringResource(R.string.purchases_store_note),
            color = LightColors.text,
            style = BuldukType.smallLoose,
        )
    }
}

@Composable
internal fun PurchaseCard(purchase: Purchase, subtitle: String, onOpenOrders: () -> Unit) {
    val colors = BuldukTheme.colors
    // clip comes before background so the fill follows the rounded r16 shape. The border is drawn
    // with the same shape so the outline matches.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(BuldukShapes.r16)
                .background(colors.surface)
                .border(1.dp, colors.border, BuldukShapes.r16)
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) gives the text column all the width left after the badge, so a long title
            // is ellipsized instead of pushing the badge off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    purchase.title,
                    color = colors.text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BuldukType.button,
                )
                // The subtitle is limited to one line with the default clip overflow, so a long
                // store name is cut off without an ellipsis.
                Text(
                    subtitle,
                    color = colors.muted,
                    maxLines = 1,
                    style = BuldukType.caption,
                )
            }
            // The raw status is converted by purchaseStatus before it reaches the badge.
            StatusBadge(purchaseStatus(purchase.status))
        }
        // When orderValue is null, no price line is shown and the button follows the header
        // directly.
        purchase.orderValue?.let {
            Text(Money.format(it), color = colors.text, style = BuldukType.offerPrice)
        }
        SecondaryButton(
            stringResource(R.string.purchases_open_order),
            onOpenOrders,
            Modifier.fillMaxWidth(),
            icon = R.drawable.ic_external_link,
        )
    }
}

@Composable
private fun StatusBadge(status: PurchaseStatus) {
    val colors = BuldukTheme.colors
    // The when expression must cover every PurchaseStatus, so adding a status fails to compile
    // until it is given a label and colors here.
    val (label, bg, fg) =
        when (status) {
            PurchaseStatus.PENDING ->
                Triple(R.string.purchase_pending, colors.warningContainer, colors.warning)
            PurchaseStatus.APPROVED ->
                Triple(R.string.purchase_approved, colors.successContainer, colors.success)
            PurchaseStatus.CANCELLED ->
                Triple(R.string.purchase_cancelled, colors.errorContainer, colors.error)
        }
    // In the modifier chain, clip, then background, then padding gives a pill-shaped fill behind
    // padded text.
    Text(
        stringResource(label),
        color = fg,
        maxLines = 1,
        style = BuldukType.nav.copy(fontWeight = null),
        modifier = Modifier.clip(BuldukShapes.pill).background(bg).padding(horizontal = 9.dp, vertical = 5.dp),
    )
}
