package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A token pair issued by the auth endpoints. */
@Serializable
data class TokenOut(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
)
