/*
 * Serializable user profile; omitted optional fields take their defaults when decoded.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties read snake_case JSON keys through SerialName annotations.
 */
@Serializable
data class Me(
    @SerialName("user_id") val userId: String,
    val anonymous: Boolean,
    @SerialName("sign_in_methods") val signInMethods: List<SignInMethod> = emptyList(),
    val language: String = "tr",
    val preferences: UserPreferences = UserPreferences(),
    @SerialName("price_alerts") val priceAlerts: Boolean = true,
)
