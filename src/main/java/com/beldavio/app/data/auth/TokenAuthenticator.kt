package com.beldavio.app.data.auth

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/** On a 401, rotate the token pair once and retry — unless the retry itself 401d. */
class TokenAuthenticator(private val auth: AuthRepository) : Authenticator {
    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {
        // Already retried once with a fresh token — give up instead of looping.
        if (response.priorResponse != null) return null

        // The rejected token lets refreshAfter401 spot an earlier rotation; it is null when the
        // request carried no header.
        val failed = response.request.header("Authorization")?.removePrefix("Bearer ")
        val tokens = auth.refreshAfter401(failed) ?: return null
        return response.request.newBuilder()
            .header("Authorization", "Bearer ${tokens.access}")
            .build()
    }
}
