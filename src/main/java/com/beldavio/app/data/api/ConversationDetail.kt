package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/** A conversation with its messages kept as raw JSON objects. */
@Serializable
data class ConversationDetail(
    val id: String,
    val title: String? = null,
    val messages: List<kotlinx.serialization.json.JsonObject> = emptyList(),
)
