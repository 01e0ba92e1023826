package com.beldavio.app.data.account

import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.PreferenceOptions
import com.beldavio.app.data.api.PreferencesPatch

/**
 * Every call suspends, so callers must run them from a coroutine.
 */
interface AccountRepository {
    suspend fun me(): Me
    suspend fun updatePreferences(patch: PreferencesPatch): Me
    suspend fun preferenceOptions(): PreferenceOptions

    /** Turns the user's price alerts on or off. */
    suspend fun setPriceAlerts(enabled: Boolean): Me

    /**
     * Email sign-in takes two calls: start with the address, then verify with that address and a
     * code.
     */
    suspend fun startEmailSignIn(email: String)
    suspend fun verifyEmailSignIn(email: String, code: String)

    /** Signs in with a Google ID token. */
    suspend fun signInWithGoogle(idToken: String)
    suspend fun signOut()
    suspend fun deleteAccount()
}
