package com.beldavio.app.data.products

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.CompareIn
import com.beldavio.app.data.api.Comparison
import com.beldavio.app.data.api.ProductCard
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException
import java.util.concurrent.ConcurrentHashMap

/**
 * Single source of truth for product records.
 *
 * Records are kept in an id-keyed [cache] so that the same product id
 * always resolves to the same record.
 */
class DefaultProductRepository(
    private val api: BuldukApi,
    /** Ensures a session before calls that need one. */
    private val ensureSignedIn: suspend () -> Unit = {},
    /** Invoked after a successful save. */
    private val onSaved: suspend () -> Unit = {},
) : ProductRepository {

    private val cache = ConcurrentHashMap<String, ProductCard>()

    /** Optimistic local override per product id; absent entry = no override. */
    private val _savedOverrides = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    override val savedOverrides: StateFlow<Map<String, Boolean>> = _savedOverrides.asStateFlow()

    override val compareSelection = CompareSelection()

    override fun cached(id: String): ProductCard? = cache[id]

    override fun remember(cards: List<ProductCard>) {
        // Overwrites outright, so unlike merge, any cached reason or buyUrl is replaced.
        cards.forEach { cache[it.id] = it }
    }

    // Always goes to the api; use cached for a lookup without a network call.
    override suspend fun load(id: String): ProductCard = merge(api.product(id))

    override suspend fun compare(ids: List<String>): Comparison {
        val result = api.compare(CompareIn(ids))
        // Refresh the cache with every compared product.
        return result.copy(products = result.products.map { merge(it) })
    }

    /** Merge a freshly-loaded card with any cached reason and buy url, cache it,
     *  and return it. */
    private fun merge(fresh: ProductCard): ProductCard {
        // A cached non-null reason or buyUrl wins over the fresh one. With cached reason "A" and
        // fresh "B", "A" is kept.
        val cached = cache[fresh.id]
        // Prefer the cached reason / buy url when present; fall back to the
        // freshly-loaded values otherwise.
        val merged = fresh.copy(
            reason = cached?.reason ?: fresh.reason,
            buyUrl = cached?.buyUrl ?: fresh.buyUrl,
        )
        cache[fresh.id] = merged
        return merged
    }

    override fun reset() {
        cache.clear()
        _savedOverrides.value = emptyMap()
        compareSelection.clear()
    }

    override suspend fun listSaved(): List<ProductCard> {
        // Establish a session before listing saves.
        ensureSignedIn()
        val cards = api.listSaved()
        // Keep the id-keyed cache fresh.
        remember(cards)
        return cards
    }

    override suspend fun setSaved(id: String, saved: Boolean) {
        // Captured before the optimistic write so a failure can restore this exact state.
        val previous = _savedOverrides.value[id]
        _savedOverrides.update { it + (id to saved) }
        try {
            val response = if (saved) api.save(id) else api.unsave(id)
            // A non-2xx response becomes an exception so it takes the same rollback path as
            // network errors.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        } catch (e: Exception) {
            // Roll back the optimistic override on failure.
            _savedOverrides.update {
                // With no earlier override the key is dropped, so isSaved falls back to the card's
                // own value instead of being pinned to a stale boolean.
                if (previous == null) it - id else it + (id to previous)
            }
            throw e
        }
        // Runs only after the server accepted a save, never on unsave or failure.
        if (saved) onSaved()
    }
}
