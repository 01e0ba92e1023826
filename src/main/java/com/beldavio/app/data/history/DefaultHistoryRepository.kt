/*
 * Forwards history calls to BuldukApi, ensuring a signed-in session only before listing, and turns
 * unsuccessful delete responses into retrofit HttpException.
 */
package com.beldavio.app.data.history

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.ConversationDetail
import com.beldavio.app.data.api.ConversationSummary
import com.beldavio.app.data.auth.AuthRepository
import retrofit2.HttpException

/**
 * Straight pass-through of [BuldukApi]'s history endpoints; listing is gated on
 * an ensured session.
 */
public class DefaultHistoryRepository(
    private val auth: AuthRepository,
    private val api: BuldukApi,
) : HistoryRepository {
    override suspend fun list(): List<ConversationSummary> {
        // Any failure from ensureSignedIn propagates before the API is called.
        auth.ensureSignedIn()
        return api.listConversations()
    }

    override suspend fun conversation(id: String): ConversationDetail = api.conversation(id)

    override suspend fun delete(id: String) {
        // Any non-2xx code other than 404 throws; for example, 500 raises HttpException.
        val response = api.deleteConversation(id)
        // A 404 means it was already gone, which counts as success.
        if (!response.isSuccessful && response.code() != HTTP_NOT_FOUND) {
            throw HttpException(response)
        }
    }

    override suspend fun deleteAll() {
        val response = api.deleteAllConversations()
        // Unlike delete, a 404 here is not tolerated and throws.
        if (!response.isSuccessful) throw HttpException(response)
    }

    private companion object {
        const val HTTP_NOT_FOUND = 404
    }
}
