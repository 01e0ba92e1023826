/*
 * Serializable request body pairing a push token with its platform string.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class PushTokenIn(val token: String, val platform: String)
