/*
 * Serializable body with one required email field; decoding fails if it is absent.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class EmailStartIn(
    val email: String,
)
