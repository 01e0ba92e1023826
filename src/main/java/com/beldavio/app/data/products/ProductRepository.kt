package com.beldavio.app.data.products

import com.beldavio.app.data.api.Comparison
import com.beldavio.app.data.api.ProductCard
import kotlinx.coroutines.flow.StateFlow

/**
 * Local cache + accessor for product records.
 *
 * The cache is in-memory and cleared by `reset()`.
 */
interface ProductRepository {
    suspend fun load(id: String): ProductCard
    suspend fun compare(ids: List<String>): Comparison
    fun remember(cards: List<ProductCard>)
    /**
     * Never fetches. Null when nothing is held for this id.
     */
    fun cached(id: String): ProductCard?
    fun reset()

    suspend fun listSaved(): List<ProductCard>
    /**
     * Callers observe the change through savedOverrides, possibly before the call completes.
     */
    suspend fun setSaved(id: String, saved: Boolean)

    /**
     * Optimistic-state overrides for save / unsave calls. Keyed by
     * product id; absent means "trust the card's own value". Empty
     * after `reset()`.
     */
    val savedOverrides: StateFlow<Map<String, Boolean>>

    /** Products selected for comparison. */
    val compareSelection: CompareSelection
}

/** Whether this card is currently saved. A local optimistic override
 *  always wins over the card's own value. */
fun isSaved(card: ProductCard, overrides: Map<String, Boolean>): Boolean =
    overrides[card.id] ?: card.saved
