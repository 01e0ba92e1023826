/*
 * Serializable favorite brand names by category, where a missing key decodes as an empty list.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteBrands(
    val fashion: List<String> = emptyList(),
    val electronics: List<String> = emptyList(),
)
