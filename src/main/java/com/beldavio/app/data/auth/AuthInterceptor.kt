package com.beldavio.app.data.auth

import okhttp3.Interceptor
import okhttp3.Response

/** Adds `Authorization: Bearer <access>` to every request when a token is present. */
class AuthInterceptor(private val store: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read per request, so a pair saved after rotation applies to later calls; with no session
        // the request goes out unchanged.
        val access = store.current()?.access
        val request =
            if (access != null) {
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $access")
                    .build()
            } else {
                chain.request()
            }
        return chain.proceed(request)
    }
}
