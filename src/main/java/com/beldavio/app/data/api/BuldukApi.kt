/*
 * Declares the backend's HTTP routes as Retrofit suspend methods, grouped into auth, profile,
 * conversation and product areas, with paths resolved against the Retrofit base URL. Retrofit
 * generates the implementation: it encodes each @Body argument with the configured converter and
 * decodes the response into the declared type. Methods that return a model type throw on a non-2xx
 * status. Methods that return Response<Unit> hand back the status, so callers must check it
 * themselves.
 */
package com.beldavio.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Backend routes used by this app, one Kotlin interface method per route.
 * Anonymous and refresh token calls live on the separate [AuthApi].
 */
interface BuldukApi {
    // --- auth ---
    @POST("v1/auth/google")
    suspend fun signInWithGoogle(@Body body: IdTokenIn): TokenOut

    /**
     * The refresh token goes in the body; only the status comes back.
     */
    @POST("v1/auth/logout")
    suspend fun logout(@Body body: RefreshIn): Response<Unit>

    /**
     * Starting email sign-in returns no tokens; those arrive later from verifyEmailSignIn.
     */
    @POST("v1/auth/email/start")
    suspend fun startEmailSignIn(@Body body: EmailStartIn): Response<Unit>

    @POST("v1/auth/email/verify")
    suspend fun verifyEmailSignIn(@Body body: EmailVerifyIn): TokenOut

    // --- me ---
    @GET("v1/me")
    suspend fun me(): Me

    @PATCH("v1/me")
    suspend fun updateMe(@Body body: ProfilePatch): Me

    /**
     * A failed status does not throw here, so callers should check isSuccessful.
     */
    @DELETE("v1/me")
    suspend fun deleteMe(): Response<Unit>

    @PUT("v1/me/push-token")
    suspend fun registerPushToken(@Body body: PushTokenIn): Response<Unit>

    @GET("v1/me/options")
    suspend fun preferenceOptions(): PreferenceOptions

    // --- conversations ---
    @GET("v1/conversations")
    suspend fun listConversations(): List<ConversationSummary>

    @POST("v1/conversations")
    suspend fun createConversation(): ConversationOut

    /**
     * The id fills the {id} path segment and is URL-encoded by Retrofit.
     */
    @GET("v1/conversations/{id}")
    suspend fun conversation(@Path("id") id: String): ConversationDetail

    @DELETE("v1/conversations/{id}")
    suspend fun deleteConversation(@Path("id") id: String): Response<Unit>

    /**
     * This is the same path as list and create; only the DELETE verb selects bulk deletion.
     */
    @DELETE("v1/conversations")
    suspend fun deleteAllConversations(): Response<Unit>

    // --- products / saved / purchases ---
    @GET("v1/products/{id}")
    suspend fun product(@Path("id") id: String): ProductCard

    @POST("v1/compare")
    suspend fun compare(@Body body: CompareIn): Comparison

    @GET("v1/saved")
    suspend fun listSaved(): List<ProductCard>

    /**
     * Saving and unsaving share one path and differ only by PUT versus DELETE.
     */
    @PUT("v1/saved/{id}")
    suspend fun save(@Path("id") id: String): Response<Unit>

    @DELETE("v1/saved/{id}")
    suspend fun unsave(@Path("id") id: String): Response<Unit>

    @GET("v1/purchases")
    suspend fun purchases(): List<Purchase>

    /**
     * The language is sent as a query parameter, for example v1/suggestions?lang=en.
     */
    @GET("v1/suggestions")
    suspend fun suggestions(@Query("lang") lang: String): Suggestions
}
