package com.beldavio.app.ui.compare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.api.Comparison
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.products.ProductRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Fetches a comparison (via [ProductRepository.compare]) for the products
// currently in the compare selection. "remove" mutates both the selection and
// the rendered values locally so the specs table collapses to the remaining
// products immediately.

class CompareViewModel(private val products: ProductRepository) : ViewModel() {

    private val _state = MutableStateFlow(CompareUiState())
    val state: StateFlow<CompareUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun retry() {
        load()
    }

    /** Remove a product from the compare selection and from the shown comparison. */
    fun remove(card: ProductCard) {
        products.compareSelection.remove(card.id)
        _state.update { current ->
            val existing = current.comparison ?: return@update current
            // Each row's values are positional, matching products, so the same index is dropped
            // everywhere. Removing B from [A, B, C] gives idx 1, and a row [1, 2, 3] becomes [1,
            // 3].
            val idx = existing.products.indexOfFirst { it.id == card.id }
            // The card is still removed from the selection, but the shown table is left unchanged.
            if (idx < 0) return@update current
            val filteredProducts = existing.products.filterIndexed { i, _ -> i != idx }
            val filteredRows = existing.rows.map { row ->
                row.copy(values = row.values.filterIndexed { i, _ -> i != idx })
            }
            current.copy(
                comparison = Comparison(filteredProducts, filteredRows, null),
                closed = filteredProducts.size < 2,
            )
        }
    }

    private fun load() {
        // Set before launching, so a retry clears the old error at once.
        _state.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
            try {
                val ids = products.compareSelection.cards.value.map { it.id }
                val comparison = products.compare(ids)
                _state.update { it.copy(loading = false, comparison = comparison) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, failed = true) }
            }
        }
    }
}
