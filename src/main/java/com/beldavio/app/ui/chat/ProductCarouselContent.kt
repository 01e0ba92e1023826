/*
 * Adds one product card per carousel card to a lazy list, taking saved state from savedMap through
 * isSaved and compared state from the compared ids, and routing each card's open, buy, save and
 * compare taps to ChatActions.
 */
package com.beldavio.app.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import com.beldavio.app.data.products.isSaved
import com.beldavio.app.ui.components.ProductCardView

internal class ProductCarouselContent(
    private val item: ChatItem.ProductCarousel,
    private val savedMap: Map<String, Boolean>,
    private val actions: ChatActions,
    private val compared: List<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val cards = item.cards
        // No key is given, so cards are identified by list position rather than id, and every item
        // has a null content type.
        scope.items(
            count = cards.size,
            key = null,
            contentType = { null }
        ) { index ->
            val card = cards[index]
            val isSaved = isSaved(card, savedMap)
            // Each tap lambda is remembered against actions and card, so recomposing with the same
            // pair reuses it instead of creating a new one.
            val onOpen = remember(actions, card) { { actions.onOpenProduct(card) } }
            val onBuy = remember(actions, card) { { actions.onBuy(card) } }
            val onToggleSave = remember(actions, card) { { actions.onToggleSave(card) } }
            // compared holds card ids, and this check scans that list.
            val isCompared = card.id in compared
            val onToggleCompare = remember(actions, card) { { actions.onToggleCompare(card) } }
            ProductCardView(
                card = card,
                saved = isSaved,
                onOpen = onOpen,
                onBuy = onBuy,
                onToggleSave = onToggleSave,
                compared = isCompared,
                onCompare = onToggleCompare,
            )
        }
    }
}
