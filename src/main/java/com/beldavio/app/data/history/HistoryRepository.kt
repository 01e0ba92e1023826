package com.beldavio.app.data.history

import com.beldavio.app.data.api.ConversationDetail
import com.beldavio.app.data.api.ConversationSummary

/**
 * The user's saved conversations, as kept by the server.
 */
public interface HistoryRepository {
    /** The caller's conversations. */
    public suspend fun list(): List<ConversationSummary>

    /** The conversation [id] in detail. */
    public suspend fun conversation(id: String): ConversationDetail

    /**
     * Deletes the caller's conversation [id]. Idempotent: a conversation that is
     * already gone is treated as success.
     */
    public suspend fun delete(id: String)

    /** Deletes all of the caller's conversations. */
    public suspend fun deleteAll()
}
