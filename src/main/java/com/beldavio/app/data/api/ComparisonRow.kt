package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/** A labelled row of a comparison table; entries in `values` may be null. */
@Serializable
data class ComparisonRow(
    val label: String,
    val values: List<String?> = emptyList(),
)
