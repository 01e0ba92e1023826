/*
 * Serializable holder for a single text string.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageIn(val text: String)
