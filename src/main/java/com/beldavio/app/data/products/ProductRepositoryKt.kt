@file:JvmName("ProductRepositoryKt")

package com.beldavio.app.data.products

import com.beldavio.app.data.api.ProductCard

/** Whether this card is currently saved. A local optimistic override
 *  always wins over the card's own value. */
fun isSaved(card: ProductCard, overrides: Map<String, Boolean>): Boolean =
    overrides[card.id] ?: card.saved
