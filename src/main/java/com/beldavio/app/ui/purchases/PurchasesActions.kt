/*
 * Bundles three purchases UI callbacks, each defaulting to a no-op lambda.
 */
package com.beldavio.app.ui.purchases

import com.beldavio.app.data.api.Purchase

data class PurchasesActions(
  val onOpenOrders: (Purchase) -> Unit = {},
  val onStartChat: () -> Unit = {},
  val onRetry: () -> Unit = {},
)
