/*
 * Starts in the loading state, with no failure flag and no purchases.
 */
package com.beldavio.app.ui.purchases

import com.beldavio.app.data.api.Purchase

data class PurchasesUiState(
  val loading: Boolean = true,
  val failed: Boolean = false,
  val purchases: List<Purchase> = emptyList(),
)
