package com.beldavio.app.data.chat

import kotlinx.coroutines.flow.Flow

/**
 * Источник диалога. Потоки — холодные [Flow].
 */
interface ChatRepository {
    /**
     * Открывает беседу и возвращает её id.
     */
    suspend fun createConversation(): String

    /**
     * Отправляет сообщение в беседу и стримит ответ как поток [ChatEvent].
     */
    fun send(conversationId: String, text: String): Flow<ChatEvent>
}
