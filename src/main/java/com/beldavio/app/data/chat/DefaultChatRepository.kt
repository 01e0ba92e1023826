package com.beldavio.app.data.chat

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.auth.AuthRepository
import com.beldavio.app.data.products.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Facade over an [AuthRepository], a [BuldukApi] and a [ChatStream].
 *
 * - A session is ensured through [AuthRepository.ensureSignedIn] before a
 *   conversation is created.
 * - Whenever a `products` event flows past on [send], the product list is
 *   also stashed on the [ProductRepository].
 */
class DefaultChatRepository(
    private val auth: AuthRepository,
    private val api: BuldukApi,
    private val stream: ChatStream,
    private val products: ProductRepository,
) : ChatRepository {

    /**
     * A session is ensured first, so the create call never goes out without one.
     */
    override suspend fun createConversation(): String {
        auth.ensureSignedIn()
        return api.createConversation().id
    }

    /**
     * The product list is stored before each products event reaches the collector, and only while
     * the flow is being collected.
     */
    override fun send(conversationId: String, text: String): Flow<ChatEvent> =
        stream.send(conversationId, text).onEach { event ->
            if (event is ChatEvent.Products) products.remember(event.items)
        }
}
