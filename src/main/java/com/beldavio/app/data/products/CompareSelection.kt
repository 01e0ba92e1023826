package com.beldavio.app.data.products

import com.beldavio.app.data.api.ProductCard
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the set of products the user has selected for comparison.
 */
class CompareSelection {
    /**
     * Selection order is kept because adds append to the end.
     */
    private val _cards = MutableStateFlow<List<ProductCard>>(emptyList())
    val cards: StateFlow<List<ProductCard>> = _cards.asStateFlow()

    /** At most this many products can be compared at once. */
    companion object {
        const val MAX = 4
    }

    /**
     * Toggles membership, but only when adding would keep the set within
     * [MAX]. Returns `true` when the card was added or removed, `false`
     * when the set is full and the add was rejected.
     */
    fun toggle(card: ProductCard): Boolean {
        val current = _cards.value
        // Membership is by id, so any card with a selected id removes the existing entry.
        return if (current.any { it.id == card.id }) {
            remove(card.id)
            true
        } else if (current.size < MAX) {
            _cards.value = current + card
            true
        } else {
            false
        }
    }

    fun remove(id: String) {
        _cards.value = _cards.value.filterNot { it.id == id }
    }

    fun clear() {
        _cards.value = emptyList()
    }
}
