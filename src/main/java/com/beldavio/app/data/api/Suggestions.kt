/*
 * Serializable wrapper that encodes and decodes a list of Suggestion records under the items key.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class Suggestions(val items: List<Suggestion>)
