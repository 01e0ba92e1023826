/*
 * Serializable conversation record: id is required, and title decodes as null when omitted.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ConversationOut(
    val id: String,
    val title: String? = null,
)
