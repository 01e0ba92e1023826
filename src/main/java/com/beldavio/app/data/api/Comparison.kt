/*
 * Compare response; every field has a default, so missing JSON keys still decode.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class Comparison(val products: List<ProductCard> = emptyList(), val rows: List<ComparisonRow> = emptyList(), val verdict: String? = null)
