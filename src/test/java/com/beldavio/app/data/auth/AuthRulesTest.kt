/*
 * Unit-tests AuthRepository and TokenAuthenticator with a fake AuthApi that answers synchronously
 * and an in-memory store that starts at a1/r1. Each refresh call is counted, and its answer can be
 * swapped per test for success, an HTTP error or an IOException. This lets the tests check when a
 * 401 reuses, rotates, keeps or replaces the stored tokens.
 */
package com.beldavio.app.data.auth

import com.beldavio.app.data.api.AuthApi
import com.beldavio.app.data.api.RefreshIn
import com.beldavio.app.data.api.TokenOut
import java.io.IOException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Timeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Token rotation after a 401. */
class AuthRulesTest {
    /**
     * Only execute does anything: it runs the given lambda. enqueue throws, so these tests pass
     * only while the repository calls refresh synchronously.
     */
    private class Answer(private val result: () -> Response<TokenOut>) : Call<TokenOut> {
        override fun execute() = result()
        override fun enqueue(callback: Callback<TokenOut>) = throw UnsupportedOperationException()
        override fun isExecuted() = false
        override fun cancel() = Unit
        override fun isCanceled() = false
        override fun clone() = this
        override fun request() = Request.Builder().url("http://127.0.0.1/").build()
        override fun timeout() = Timeout.NONE
    }

    /**
     * By default a refresh returns the rotated pair a2/r2; individual tests replace this answer.
     */
    private var refreshAnswer: () -> Response<TokenOut> = { Response.success(TokenOut("a2", "r2")) }
    private var refreshes = 0
    private val api = object : AuthApi {
        override fun anonymous(): Call<TokenOut> = Answer { Response.success(TokenOut("anon-a", "anon-r")) }
        override fun refresh(body: RefreshIn): Call<TokenOut> = Answer { refreshes++; refreshAnswer() }
    }
    private val store = InMemoryTokenStore(Tokens("a1", "r1"))
    private val auth = AuthRepository(api, store)

    @Test
    fun aRotationByAnotherCallIsReusedWithoutRefreshing() {
        // The 401 came for a0, which is older than the stored a1, so the stored pair is returned
        // and no refresh happens.
        assertEquals(Tokens("a1", "r1"), auth.refreshAfter401("a0"))
        assertEquals(0, refreshes)
        // A 401 for the current token refreshes once and stores the new pair.
        assertEquals(Tokens("a2", "r2"), auth.refreshAfter401("a1"))
        assertEquals(Tokens("a2", "r2"), store.current())
    }

    @Test
    fun aFailedRefreshKeepsTheSessionUnlessTheRefreshTokenIsDead() {
        // A server error and, below, a network failure both give null and leave a1/r1 stored.
        refreshAnswer = { Response.error(500, "".toResponseBody()) }
        assertNull(auth.refreshAfter401("a1"))
        refreshAnswer = { throw IOException("offline") }
        assertNull(auth.refreshAfter401("a1"))
        assertEquals(Tokens("a1", "r1"), store.current())
        // Only a 401 from the refresh call replaces the session, here with the anonymous pair.
        refreshAnswer = { Response.error(401, "".toResponseBody()) }
        assertEquals(Tokens("anon-a", "anon-r"), auth.refreshAfter401("a1"))
        assertEquals(Tokens("anon-a", "anon-r"), store.current())
    }

    @Test
    fun theAuthenticatorRetriesOnceWithTheNewToken() {
        val request = Request.Builder().url("http://127.0.0.1/v1/me").header("Authorization", "Bearer a1").build()
        fun unauthorized(prior: okhttp3.Response? = null) = okhttp3.Response.Builder().request(request)
            .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").priorResponse(prior).build()
        // The first 401 has no prior response, so the retry goes out with the refreshed token.
        val retry = TokenAuthenticator(auth).authenticate(null, unauthorized())
        assertEquals("Bearer a2", retry!!.header("Authorization"))
        // A 401 whose prior response was already a 401 gives null, so there is no second retry,
        // and the refresh count stays at 1.
        assertNull(TokenAuthenticator(auth).authenticate(null, unauthorized(unauthorized())))
        assertEquals(1, refreshes)
    }
}
