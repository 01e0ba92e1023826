/*
 * Serializable wrapper whose ID token is written under the JSON key id_token.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdTokenIn(@SerialName("id_token") val idToken: String)
