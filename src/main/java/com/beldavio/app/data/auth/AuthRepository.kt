package com.beldavio.app.data.auth

import com.beldavio.app.data.api.AuthApi
import com.beldavio.app.data.api.RefreshIn
import com.beldavio.app.data.api.TokenOut
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response

/**
 * Owns the token lifecycle: one-time anonymous sign-in, rotation via the refresh
 * endpoint, and clean restart when the refresh token is rejected.
 */
class AuthRepository(
    private val api: AuthApi,
    private val store: TokenStore,
) {
    /**
     * Serializes sign-in, restart, replace and refresh, and is held across their blocking network
     * calls.
     */
    private val lock = Any()

    /** Non-blocking read of the current session, if any. */
    fun current(): Tokens? = store.current()

    /** Restores a session or creates an anonymous one in the background. */
    suspend fun ensureSignedIn() =
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                // The check sits inside the lock so concurrent callers create only one anonymous
                // session.
                if (store.current() == null) signInAnonymously()
            }
        }

    /** Clears local tokens and starts over with a new anonymous session. */
    suspend fun startOver(): Tokens =
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                store.clear()
                // A failed sign-in throws IOException to the caller, with the store already
                // cleared.
                signInAnonymously()
            }
        }

    /** Adopts an externally minted token pair as the single source of truth. */
    fun replace(tokens: TokenOut) {
        synchronized(lock) { store.save(tokens.toTokens()) }
    }

    /**
     * Refresh after a 401. Callers pass the access token that was rejected so a
     * wave of concurrent 401s results in exactly one refresh (the race loser
     * simply adopts the winner's token).
     */
    fun refreshAfter401(failedAccessToken: String?): Tokens? =
        synchronized(lock) {
            val current = store.current()
            // A concurrent refresh already won (or the user restarted): reuse its result.
            if (current != null && current.access != failedAccessToken) return current

            // A 401 from refresh falls through to the clean restart below.
            if (current != null) {
                try {
                    val response = api.refresh(RefreshIn(current.refresh)).executeChecked()
                    if (response.isSuccessful) {
                        val rotated = response.tokens()
                        store.save(rotated)
                        return rotated
                    }
                    // Other failures: keep the refresh token and let the 401 surface.
                    if (response.code() != 401) return null
                } catch (_: IOException) {
                    // The stored pair is kept, so a later 401 can retry the refresh.
                    return null
                }
            }

            // No session, or refresh token expired or revoked: clean restart.
            try {
                // If sign-in then fails, the store stays empty and callers get null.
                store.clear()
                signInAnonymously()
            } catch (_: IOException) {
                null
            }
        }

    /**
     * Throws IOException on a non-success status or an empty or malformed body, and saves only on
     * success.
     */
    private fun signInAnonymously(): Tokens {
        val response = api.anonymous().executeChecked()
        if (!response.isSuccessful) {
            throw IOException("Anonymous sign-in failed: HTTP ${response.code()}")
        }
        return response.tokens().also { store.save(it) }
    }

    private fun Call<TokenOut>.executeChecked(): Response<TokenOut> =
        // A malformed body surfaces as IOException so callers treat it like any
        // other transport failure instead of crashing.
        try {
            execute()
        } catch (e: IllegalArgumentException) {
            throw IOException("Malformed auth response", e)
        }

    private fun Response<TokenOut>.tokens(): Tokens =
        body()?.toTokens() ?: throw IOException("Empty auth response")
}
