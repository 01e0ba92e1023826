package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Částečná změna preferencí.
 * Všechna pole jsou nullable — výchozí null se do JSON nezapisuje.
 */
@Serializable
data class PreferencesPatch(
    val sizes: Sizes? = null,
    @SerialName("favorite_brands") val favoriteBrands: FavoriteBrands? = null,
    @SerialName("preferred_stores") val preferredStores: List<String>? = null,
)
