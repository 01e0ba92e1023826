package com.beldavio.app.push

import android.util.Log
import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.PushTokenIn
import java.util.concurrent.CancellationException

/**
 * Registers this install's push token with the API.
 *
 * Failures are logged and dropped, never thrown; cancellation is passed on.
 */
class PushRegistrar(
    private val api: BuldukApi,
    private val ensureSignedIn: suspend () -> Unit,
    private val currentToken: suspend () -> String,
) {
    /**
     * When token is null, it is fetched only after sign-in succeeds.
     */
    suspend fun register(token: String? = null) {
        try {
            // Make sure there is a session to register the token under.
            ensureSignedIn()
            val pushToken = token ?: currentToken()
            val response = api.registerPushToken(PushTokenIn(token = pushToken, platform = PLATFORM))
            // Non-2xx responses are logged here, not treated as failures.
            Log.i(TAG, "Push token registration: HTTP ${response.code()}")
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Log.w(TAG, "Push token registration failed", error)
        }
    }

    private companion object {
        const val TAG = "Bulduk"
        const val PLATFORM = "android"
    }
}
