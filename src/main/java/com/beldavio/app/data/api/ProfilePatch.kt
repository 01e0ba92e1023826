package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Partial update body for the profile. Every field is nullable; null fields are
 * left out of the encoded output unless defaults are encoded.
 */
@Serializable
data class ProfilePatch(
    val preferences: PreferencesPatch? = null,
    @SerialName("price_alerts") val priceAlerts: Boolean? = null,
)
