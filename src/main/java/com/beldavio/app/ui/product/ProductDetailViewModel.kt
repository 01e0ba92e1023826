package com.beldavio.app.ui.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.products.ProductRepository
import com.beldavio.app.data.products.isSaved
import com.beldavio.app.ui.chat.Notice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ProductDetailViewModel(
    private val productId: String,
    private val products: ProductRepository,
) : ViewModel() {

    /**
     * Seeded from the repository's cached card for this product, then refreshed from the
     * backend. A cached [ProductCard.reason]/[ProductCard.buyUrl] is carried onto the fresher
     * copy below.
     */
    private val _state = MutableStateFlow(ProductDetailState(card = products.cached(productId)))
    val state: StateFlow<ProductDetailState> = _state.asStateFlow()

    /** Save overrides, shared through the repository. */
    val saved: StateFlow<Map<String, Boolean>> = products.savedOverrides

    /** Compare selection, shared through the repository. */
    val compared: StateFlow<List<ProductCard>> = products.compareSelection.cards

    init {
        load()
    }

    fun retry() = load()

    fun toggleSave() {
        val card = _state.value.card ?: return
        // The target is fixed at tap time from the current card and overrides, before the
        // coroutine runs.
        val target = !isSaved(card, products.savedOverrides.value)
        viewModelScope.launch {
            try {
                products.setSaved(card.id, target)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(notice = Notice.SAVE_FAILED) }
            }
        }
    }

    /** Toggle compare from the detail view; a refused toggle surfaces the limit notice. */
    fun toggleCompare() {
        val card = _state.value.card ?: return
        if (!products.compareSelection.toggle(card)) {
            _state.update { it.copy(notice = Notice.COMPARE_LIMIT) }
        }
    }

    fun onNoticeShown() {
        // Cleared after display so the same notice is not shown again when state is re-collected.
        _state.update { it.copy(notice = null) }
    }

    private fun load() {
        // The card is kept, so a cached card stays visible while reloading; retry also clears an
        // earlier full failure.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            try {
                val fetched = products.load(productId)
                _state.update { current ->
                    // Values already held for these fields take precedence over the fetched ones.
                    val reason = current.card?.reason ?: fetched.reason
                    val buyUrl = current.card?.buyUrl ?: fetched.buyUrl
                    // Example: held reason "A" and fetched reason "B" keeps "A"; held null and
                    // fetched "B" gives "B".
                    current.copy(
                        card = fetched.copy(reason = reason, buyUrl = buyUrl),
                        loading = false,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation must not turn into a failed or notice state.
                throw e
            } catch (e: Exception) {
                _state.update {
                    if (it.card == null) {
                        // Nothing to show at all: only now is a full failure state correct.
                        it.copy(loading = false, failed = true)
                    } else {
                        // We already have a card painting; a refresh failure is just a notice.
                        it.copy(loading = false, notice = Notice.DETAIL_FAILED)
                    }
                }
            }
        }
    }
}
