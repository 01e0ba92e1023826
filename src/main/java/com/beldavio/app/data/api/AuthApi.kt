package com.beldavio.app.data.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Token endpoints for anonymous sign-in and refresh. These return plain
 * [retrofit2.Call]s instead of suspend functions.
 */
interface AuthApi {
    /**
     * Returns a Call; nothing is sent until the caller executes or enqueues it.
     */
    @POST("v1/auth/anonymous")
    fun anonymous(): Call<TokenOut>

    @POST("v1/auth/refresh")
    fun refresh(@Body body: RefreshIn): Call<TokenOut>
}
