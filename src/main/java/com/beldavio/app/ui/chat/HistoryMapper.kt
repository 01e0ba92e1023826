package com.beldavio.app.ui.chat

import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.api.ReplyGroup
import com.beldavio.app.data.api.buldukJson
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Converts raw conversation history messages into ChatItems.
 *
 * Unknown/malformed messages are dropped. Every chip block is locked except the
 * trailing one.
 */
object HistoryMapper {

    /** [messages] is the raw messages array: each entry is an object with a
     * `role` and `type` key plus type-specific fields. */
    fun map(messages: List<JsonObject>): List<ChatItem> {
        // Ids come from the count of items kept so far, so they run 1..n with no gaps when entries
        // are dropped.
        val items = buildList {
            for (msg in messages) {
                // Decoded per message: a malformed entry is skipped instead of
                // failing the whole history.
                runCatching { toItem(id = size.toLong() + 1, msg) }.getOrNull()
                    ?.let(::add)
            }
        }
        // Locking runs after dropping, so "trailing" means the last kept item. A chip block
        // followed by any kept item is locked.
        return items.mapIndexed { idx, item ->
            if (item is ChatItem.ChipBlock && idx != items.lastIndex) {
                item.copy(locked = true)
            } else {
                item
            }
        }
    }

    private fun toItem(id: Long, m: JsonObject): ChatItem? {
        val role = m["role"]?.jsonPrimitive?.contentOrNull
        return when (m["type"]?.jsonPrimitive?.contentOrNull) {
            "text" -> {
                val text = m["text"]?.jsonPrimitive?.contentOrNull ?: return null
                // Blank text produces no item, so it is never a bubble or the title.
                if (text.isBlank()) return null
                when (role) {
                    "user" -> ChatItem.UserText(id, text)
                    "assistant" -> ChatItem.AssistantText(id, text)
                    else -> null // other roles are ignored
                }
            }
            "quick_replies" -> {
                // getValue throws when "groups" is missing. The runCatching in map then skips only
                // this message.
                val groups = buldukJson.decodeFromJsonElement(ListSerializer(ReplyGroup.serializer()), m.getValue("groups"))
                if (groups.isEmpty()) null else ChatItem.ChipBlock(id, groups)
            }
            "products" -> {
                val items = buldukJson.decodeFromJsonElement(ListSerializer(ProductCard.serializer()), m.getValue("items"))
                if (items.isEmpty()) null else ChatItem.ProductCarousel(id, items)
            }
            else -> null // unknown type — ignored
        }
    }
}
