/*
 * Stand-in for the Google account service, which can't be had here (a sign-in service is not
 * rebuilt). On Android 14 and later, Credential Manager reaches credential providers through the
 * system service android.credentials.CredentialManager; on this host (Robolectric) that service is
 * this shadow, registered in src/test/resources/robolectric.properties. It answers a Sign in with
 * Google request with a Google ID-token credential for the account on the "device" ([account]);
 * the token's payload carries the account's email, which the backend stand-in reads. With no
 * account, no provider answers and the request fails as on a device without one.
 */
package com.beldavio.stub

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(android.credentials.CredentialManager::class, minSdk = 34)
class GoogleAccountShadow {
    companion object {
        /** The Google account signed in on the device, or null for none. */
        @JvmStatic
        var account: String? = null

        @Resetter
        @JvmStatic
        fun reset() {
            account = null
        }

        /** An unsigned token in the JWT shape: header.payload.signature, base64url. */
        fun idToken(email: String): String {
            fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
            // Unlike real Google ID tokens, which are signed JWTs, this one has alg none and a
            // fixed signature part, so any signature check fails.
            return part("""{"alg":"none"}""") + "." + part("""{"email":"$email","sub":"${email.hashCode()}"}""") + ".stand-in"
        }
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = account
        val google = request.credentialOptions.any { it.type.startsWith("com.google.android.libraries.identity.googleid") }
        // The cancellation signal is ignored here, unlike the platform CredentialManager, which
        // stops the request when it is cancelled.
        executor.execute {
            if (email == null || !google) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this device"))
            } else {
                val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken(email)).build()
                callback.onResult(GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credential.data)))
            }
        }
    }
}
