/*
 * Serializable body whose refresh token is serialized under the name refresh_token.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class RefreshIn(@SerialName("refresh_token") val refreshToken: String)
