/*
 * Groups back, retry and per-card callbacks, each defaulting to a no-op so callers set only those
 * they need.
 */
package com.beldavio.app.ui.compare

import com.beldavio.app.data.api.ProductCard

data class CompareActions(
    val onBack: () -> Unit = {},
    val onRetry: () -> Unit = {},
    val onRemove: (ProductCard) -> Unit = {},
    val onOpen: (ProductCard) -> Unit = {},
    val onBuy: (ProductCard) -> Unit = {},
)
