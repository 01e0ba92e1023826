package com.beldavio.app.ui.saved

import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.chat.Notice

/**
 * Defaults describe the first load: loading, not failed, no cards yet.
 */
data class SavedUiState(
  val loading: Boolean = true,
  val failed: Boolean = false,
  val cards: List<ProductCard> = emptyList(),
  /** Banner to show; null when there is nothing to say. */
  val notice: Notice? = null,
)
