/*
 * Exposes the purchase list as a read-only state flow that load() refreshes from the repository.
 * Each call to load() cancels the previous coroutine, and purchases already shown survive a failed
 * reload.
 */
package com.beldavio.app.ui.purchases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beldavio.app.data.purchases.PurchasesRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PurchasesViewModel(private val repository: PurchasesRepository) : ViewModel() {
  private val _state = MutableStateFlow(PurchasesUiState())
  val state: StateFlow<PurchasesUiState> = _state.asStateFlow()
  /**
   * The most recently launched load, which the next load() call cancels.
   */
  private var loadJob: Job? = null

  // Cancels any in-flight load so only the most recent call's result is applied.
  fun load() {
    loadJob?.cancel()
    // Show the loading state only while no purchases are displayed yet.
    _state.update { it.copy(loading = it.purchases.isEmpty(), failed = false) }
    loadJob = viewModelScope.launch {
      try {
        val purchases = repository.list()
        _state.update { it.copy(loading = false, purchases = purchases) }
      } catch (e: CancellationException) {
        // Rethrown so that a cancelled load is not treated as a failure by the catch below.
        throw e
      } catch (e: Exception) {
        // Sets the failure flag only when nothing is shown, so existing purchases stay visible.
        _state.update { it.copy(loading = false, failed = it.purchases.isEmpty()) }
      }
    }
  }
}
