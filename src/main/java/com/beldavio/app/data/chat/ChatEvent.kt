package com.beldavio.app.data.chat

import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.api.ReplyGroup
import com.beldavio.app.data.api.buldukJson
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Событие SSE-потока ответа.
 * Тип берётся из поля `event:` фрейма, данные — из `data:` (JSON).
 */
sealed interface ChatEvent {
    /** Очередной кусок текста — дописываем к ответу. */
    data class TextDelta(val text: String) : ChatEvent
    /** Сбросить накопленный текст ответа. */
    data object TextReset : ChatEvent
    /** Короткий статус вместо текста. */
    data class Status(val text: String) : ChatEvent
    /** Товары, упоминаемые ботом в ответе. */
    data class Products(val items: List<ProductCard>) : ChatEvent
    /** Quick-replies — массив групп. */
    data class QuickReplies(val groups: List<ReplyGroup>) : ChatEvent
    /** Профиль в бэкенде обновлён. */
    data object PreferencesUpdated : ChatEvent
    /** Ход завершён. */
    data object Done : ChatEvent
    /**
     * Сбой генерации (бэкенд прислал `event: error`). `code` — строковый код бэка;
     * если его нет, подставляется `"server_error"`.
     */
    data class Error(val code: String) : ChatEvent

    companion object {
        /** Разбирает пару (тип фрейма, data). Неизвестные/битые фреймы пропускаются — null. */
        fun parse(type: String, data: String, json: Json = buldukJson): ChatEvent? = try {
            // A blank data field is read as an empty object, so frames without a payload still map
            // to their event, and an error frame then gets "server_error". Data that is JSON but
            // not an object throws here and is caught below.
            val obj = if (data.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(data).jsonObject

            // For text_delta and status, a missing or non-string text field gives null and the
            // frame is skipped.
            when (type) {
                "text_delta" -> obj.string("text")?.let(::TextDelta)
                "text_reset" -> TextReset
                "status" -> obj.string("text")?.let(::Status)
                "products" -> obj["items"]?.let { json.decodeFromJsonElement(ListSerializer(ProductCard.serializer()), it) }?.let(::Products)
                "quick_replies" -> obj["groups"]?.let { json.decodeFromJsonElement(ListSerializer(ReplyGroup.serializer()), it) }?.let(::QuickReplies)
                "preferences_updated" -> PreferencesUpdated
                "done" -> Done
                "error" -> Error(obj.string("code") ?: "server_error")
                else -> null // прочие типы фреймов клиенту не нужны
            }
        } catch (_: IllegalArgumentException) {
            // SerializationException extends IllegalArgumentException, so both malformed JSON and
            // payloads that don't fit the model end up here.
            null // не JSON и не ложится в модель — пропускаем фрейм, поток продолжается
        }

        /** Строковое значение поля или null, если поля нет или оно не строка. */
        private fun JsonObject.string(key: String): String? =
            (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    }
}
