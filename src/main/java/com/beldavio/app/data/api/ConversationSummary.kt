/*
 * Serializable conversation summary mapped from snake_case JSON keys; updated_at stays a raw
 * string, and a missing product_count decodes as 0.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationSummary(
    val id: String,
    val title: String? = null,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("product_count") val productCount: Int = 0,
)
