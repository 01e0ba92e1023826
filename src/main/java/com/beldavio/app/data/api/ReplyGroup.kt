/*
 * Serializable list of reply options; options is required, a missing label decodes as null, and a
 * missing multi_select as false.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReplyGroup(
    val label: String? = null,
    val options: List<String>,
    @SerialName("multi_select") val multiSelect: Boolean = false,
)
