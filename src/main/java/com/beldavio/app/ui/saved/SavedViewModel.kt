package com.beldavio.app.ui.saved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.products.ProductRepository
import com.beldavio.app.data.products.isSaved
import com.beldavio.app.ui.chat.Notice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SavedViewModel(
    private val products: ProductRepository,
) : ViewModel() {

    private val loaded = MutableStateFlow(SavedUiState())

    /**
     * The screen's state: the fetched list minus anything whose bookmark has
     * since been cleared.
     */
    val state: StateFlow<SavedUiState> = combine(
        loaded,
        products.savedOverrides,
    ) { fetched, overrides ->
        fetched.copy(cards = fetched.cards.filter { isSaved(it, overrides) })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, loaded.value)

    /** Observed directly, without a transform. */
    val compared: StateFlow<List<ProductCard>> = products.compareSelection.cards

    private var loadJob: Job? = null

    /** Load (or reload) the saved list; one fetch in flight at a time. */
    fun load() {
        // Cancel the previous fetch so an older, slower response can't overwrite a newer one.
        loadJob?.cancel()
        loaded.update {
            // Show the spinner only on a first load; on a reload the current cards stay visible.
            it.copy(loading = it.cards.isEmpty(), failed = false)
        }
        loadJob = viewModelScope.launch {
            try {
                val cards = products.listSaved()
                loaded.update { it.copy(loading = false, cards = cards) }
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer load() is not treated as a failure and
                // doesn't set failed.
                throw e
            } catch (e: Exception) {
                // Keep whatever was on screen (retain-on-failure) — degrade
                // only when there was nothing to show.
                loaded.update { it.copy(loading = false, failed = it.cards.isEmpty()) }
            }
        }
    }

    /** Unsave the card; a failure surfaces as a notice. */
    fun unsave(card: ProductCard) {
        viewModelScope.launch {
            try {
                // loaded is not edited here; the card leaves the screen only through the
                // savedOverrides filter in state.
                products.setSaved(card.id, false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                loaded.update { it.copy(notice = Notice.SAVE_FAILED) }
            }
        }
    }

    /** Toggle the card in the compare selection; a refused toggle shows the limit notice. */
    fun toggleCompare(card: ProductCard) {
        // toggle returns false when it refuses the card.
        if (!products.compareSelection.toggle(card)) {
            loaded.update { it.copy(notice = Notice.COMPARE_LIMIT) }
        }
    }

    fun clearCompare() = products.compareSelection.clear()

    fun onNoticeShown() {
        // Clear the notice once shown so the same notice is not shown again.
        loaded.update { it.copy(notice = null) }
    }
}
