package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/**
 * Katalog dostupných voleb velikostí, značek a obchodů.
 */
@Serializable
data class PreferenceOptions(
    val sizes: SizeOptions = SizeOptions(),
    val brands: FavoriteBrands = FavoriteBrands(),
    val stores: List<String> = emptyList(),
)
