package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/** The user's sizes; a null slot is not set. */
@Serializable
data class Sizes(
    val tops: String? = null,
    val bottoms: String? = null,
    val shoes: String? = null,
)
