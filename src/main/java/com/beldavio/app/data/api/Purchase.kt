package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A purchased item as returned by the API.
 */
@Serializable
data class Purchase(
    val id: String,
    val title: String,
    @SerialName("image_url") val imageUrl: String? = null,
    val store: String,
    @SerialName("order_value") val orderValue: Double? = null,
    val currency: String = "TRY",
    val status: String,
    @SerialName("purchased_at") val purchasedAt: String,
    @SerialName("orders_url") val ordersUrl: String,
)
