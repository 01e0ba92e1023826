/*
 * Holds a user's sizes, favorite brands, devices, preferred stores and optional notes as one
 * serializable record.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input lacking any key still decodes, and the two snake_case keys
 * map through SerialName.
 */
@Serializable
data class UserPreferences(
    val sizes: Sizes = Sizes(),
    @SerialName("favorite_brands") val favoriteBrands: FavoriteBrands = FavoriteBrands(),
    val devices: List<String> = emptyList(),
    @SerialName("preferred_stores") val preferredStores: List<String> = emptyList(),
    val notes: String? = null
)
