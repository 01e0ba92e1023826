/*
 * Serializable lists of size strings for tops, bottoms and shoes.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so missing keys decode as empty lists.
 */
@Serializable
data class SizeOptions(
    val tops: List<String> = emptyList(),
    val bottoms: List<String> = emptyList(),
    val shoes: List<String> = emptyList()
)
