/*
 * Serializable record holding one suggestion's text and kind; both fields have no defaults, so
 * decoding requires them.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class Suggestion(val text: String, val kind: String)
