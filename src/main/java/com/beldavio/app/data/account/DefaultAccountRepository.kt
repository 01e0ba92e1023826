package com.beldavio.app.data.account

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.EmailStartIn
import com.beldavio.app.data.api.EmailVerifyIn
import com.beldavio.app.data.api.IdTokenIn
import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.PreferenceOptions
import com.beldavio.app.data.api.PreferencesPatch
import com.beldavio.app.data.api.ProfilePatch
import com.beldavio.app.data.api.RefreshIn
import com.beldavio.app.data.auth.AuthRepository
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Reads and updates the signed-in account's profile and runs the Google / email sign-in flows.
 *
 * @param onSignedIn called once a token pair has been stored (Google sign-in, or an email-code verify
 *   sign-in).
 */
class DefaultAccountRepository(
    private val api: BuldukApi,
    private val auth: AuthRepository,
    private val onSignedIn: () -> Unit = {},
    /** Called after the session has been reset on sign-out/delete. */
    private val onSessionReset: () -> Unit,
) : AccountRepository {

    override suspend fun me(): Me {
        auth.ensureSignedIn()
        return api.me()
    }

    override suspend fun preferenceOptions(): PreferenceOptions = api.preferenceOptions()

    override suspend fun updatePreferences(patch: PreferencesPatch): Me =
        api.updateMe(ProfilePatch(preferences = patch))

    override suspend fun setPriceAlerts(enabled: Boolean): Me =
        api.updateMe(ProfilePatch(priceAlerts = enabled))

    override suspend fun signInWithGoogle(idToken: String) {
        // Make sure the signing-in device still has an identity to upgrade, then trade its Google ID
        // token for a fresh pair of tokens bound to the Google account.
        auth.ensureSignedIn()
        val tokens = api.signInWithGoogle(IdTokenIn(idToken))
        // The new pair is stored before onSignedIn runs, so the callback already sees the
        // account-bound tokens.
        auth.replace(tokens)
        onSignedIn()
    }

    override suspend fun startEmailSignIn(email: String) {
        val response = api.startEmailSignIn(EmailStartIn(email.trim()))
        // A Response-returning call does not throw on an error status, so a non-2xx reply is
        // turned into an HttpException here; nothing is stored and onSignedIn is not called.
        if (!response.isSuccessful) throw HttpException(response)
    }

    override suspend fun verifyEmailSignIn(email: String, code: String) {
        // Make sure the device still has an identity to upgrade, then trade the email + code for a
        // fresh account-bound pair.
        auth.ensureSignedIn()
        val tokens = api.verifyEmailSignIn(EmailVerifyIn(email.trim(), code))
        auth.replace(tokens)
        onSignedIn()
    }

    override suspend fun signOut() {
        // Best-effort: revoke the refresh token server-side, then drop the stored session. The
        // cancellation must be rethrown so structured concurrency still unwinds; only
        // non-cancellation failures are swallowed.
        auth.current()?.let { tokens ->
            try {
                // With no stored tokens there is nothing to revoke, and sign-out goes straight to
                // startOver.
                api.logout(RefreshIn(tokens.refresh))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // ignore — the local session is cleared regardless
            }
        }
        startOver()
    }

    override suspend fun deleteAccount() {
        val response = api.deleteMe()
        // The local session is only reset after the server confirms the deletion; a failed request
        // throws and leaves the stored session in place.
        if (!response.isSuccessful) throw HttpException(response)
        startOver()
    }

    /**
     * Ends this session and starts a fresh identity, then wipes the now-account-less local data.
     * An I/O failure while resetting the identity is ignored so the wipe still runs.
     */
    private suspend fun startOver() {
        // Only IOException is swallowed; any other failure from auth.startOver propagates and
        // onSessionReset is skipped.
        try {
            auth.startOver()
        } catch (e: IOException) {
        }
        onSessionReset()
    }
}
