/*
 * Serializable store offer; price may be absent, currency defaults to TRY.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class Offer(
    val id: String,
    val store: String,
    val price: Double? = null,
    val currency: String = "TRY",
)
