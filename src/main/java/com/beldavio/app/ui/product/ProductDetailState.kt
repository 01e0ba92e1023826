package com.beldavio.app.ui.product

import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.chat.Notice

/**
 * loading starts true because the ViewModel loads on creation; a cached card may show meanwhile.
 */
internal data class ProductDetailState(
    /** The card to show; null when nothing is cached and no load has succeeded yet. */
    val card: ProductCard? = null,
    val loading: Boolean = true,
    /** True only when a load failed and there is no card at all to show. */
    val failed: Boolean = false,
    val notice: Notice? = null,
)
