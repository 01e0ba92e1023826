package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only id and title must be present when decoding; a missing key for any other field takes its
 * default, so currency becomes "TRY" and lists become empty.
 */
@Serializable
data class ProductCard(
    val id: String,
    val title: String,
    val brand: String? = null,
    val category: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val rating: Double? = null,
    val reviews: Int? = null,
    val attributes: JsonObject = JsonObject(emptyMap()),
    val price: Double? = null,
    @SerialName("old_price") val oldPrice: Double? = null,
    val currency: String = "TRY",
    val store: String? = null,
    val offers: List<Offer> = emptyList(),
    val reason: String? = null,
    val sponsored: Boolean = false,
    val saved: Boolean = false,
    @SerialName("buy_url") val buyUrl: String? = null,
    val images: List<String> = emptyList(),
) {
    /**
     * A non-empty images list is returned as is, ignoring imageUrl; an empty one falls back to a
     * one-item list holding imageUrl, or an empty list when imageUrl is also null.
     */
    val photos: List<String>
        get() = if (images.isEmpty()) listOfNotNull(imageUrl) else images
}
