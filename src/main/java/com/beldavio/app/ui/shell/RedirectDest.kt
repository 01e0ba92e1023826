/*
 * Serializable value pairing a store string with a url string.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
data class RedirectDest(val store: String, val url: String)
