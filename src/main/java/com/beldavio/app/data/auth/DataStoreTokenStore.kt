package com.beldavio.app.data.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * [TokenStore] over Preferences DataStore so tokens survive process death.
 * An in-memory copy serves reads on OkHttp/UI threads; writes are applied to
 * both the cache and (fire-and-forget, best-effort) to disk on the given
 * coroutine scope so the auth lock is never held across suspending I/O.
 */
internal class DataStoreTokenStore(
    private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope,
) : TokenStore {
    companion object {
        private val ACCESS = stringPreferencesKey("access_token")
        private val REFRESH = stringPreferencesKey("refresh_token")
    }

    /**
     * Blocks the constructing thread until the first disk read completes; volatile so other
     * threads see later writes.
     */
    @Volatile
    private var cached: Tokens? = runBlocking { dataStore.data.first().toTokens() }

    override fun current(): Tokens? = cached

    override fun save(tokens: Tokens) {
        cached = tokens
        // The edit starts on the caller's thread before save returns; nothing waits for it, so
        // disk can lag the cache.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            dataStore.edit {
                it[ACCESS] = tokens.access
                it[REFRESH] = tokens.refresh
            }
        }
    }

    override fun clear() {
        cached = null
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Removes every key in this DataStore, not only the two tokens.
            dataStore.edit { it.clear() }
        }
    }

    /**
     * If either key is missing, the pair counts as no session.
     */
    private fun Preferences.toTokens(): Tokens? {
        val access = this[ACCESS] ?: return null
        val refresh = this[REFRESH] ?: return null
        return Tokens(access, refresh)
    }
}
