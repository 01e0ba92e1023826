/*
 * Robolectric tests for reading the price-alert product id from an intent and for PushRegistrar's
 * error handling. registrar builds a BuldukApi proxy that answers every call with the given
 * lambda, plus a token supplier. Failures are then read back from ShadowLog under the Bulduk tag.
 */
package com.beldavio.app.push

import android.content.Intent
import com.beldavio.app.data.api.BuldukApi
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class PushRulesTest {
    @Test
    fun alertProductIdIgnoresMissingAndBlankIds() {
        assertEquals("p1", Intent().putExtra(ProductIdExtra, "p1").alertProductId())
        // A blank id counts as absent, the same as a missing extra.
        assertNull(Intent().putExtra(ProductIdExtra, " ").alertProductId())
        assertNull(Intent().alertProductId())
    }

    private fun registrar(answer: () -> Any, token: suspend () -> String = { "t" }): PushRegistrar {
        val api = Proxy.newProxyInstance(BuldukApi::class.java.classLoader, arrayOf(BuldukApi::class.java)) { _, _, _ -> answer() } as BuldukApi
        return PushRegistrar(api, ensureSignedIn = {}, currentToken = token)
    }

    @Test
    fun registrationFailuresAreLoggedNotThrownButCancellationIsPassedOn() = runBlocking {
        // An HTTP error response is logged with its status code, not thrown.
        registrar({ Response.error<Unit>(503, "".toResponseBody()) }).register("t")
        assertTrue(ShadowLog.getLogsForTag("Bulduk").any { it.msg == "Push token registration: HTTP 503" })
        registrar({ throw IOException("offline") }).register("t")
        // Called without an argument, register fetches the token itself, and a failing supplier is
        // logged too.
        registrar({ Response.success(Unit) }, token = { throw IllegalStateException("no Firebase") }).register()
        val failures = ShadowLog.getLogsForTag("Bulduk").filter { it.msg == "Push token registration failed" }.map { it.throwable }
        assertTrue(failures.any { it.message == "no Firebase" })
        // The IOException may arrive wrapped, so the whole cause chain is searched.
        assertTrue(failures.any { generateSequence(it) { t -> t.cause }.any { t -> t.message == "offline" } })
        // On the JVM, java.util.concurrent.CancellationException is the coroutine cancellation
        // type. Unlike other failures, it has to propagate so the caller's coroutine can stop.
        assertTrue(runCatching { registrar({ throw CancellationException("left") }).register("t") }.exceptionOrNull() is CancellationException)
    }
}
