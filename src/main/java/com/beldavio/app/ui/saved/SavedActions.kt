/*
 * Groups the saved screen's callbacks into one value; each defaults to a no-op, so callers set
 * only those they handle.
 */
package com.beldavio.app.ui.saved

import com.beldavio.app.data.api.ProductCard

data class SavedActions(
  val onOpen: (ProductCard) -> Unit = {},
  val onUnsave: (ProductCard) -> Unit = {},
  val onFindProducts: () -> Unit = {},
  val onRetry: () -> Unit = {},
  val onToggleCompare: (ProductCard) -> Unit = {},
  val onClearCompare: () -> Unit = {},
  val onCompare: () -> Unit = {},
)
