/*
 * Checks the session logic against the in-process stub, through the application's real container.
 * Four concurrent calls that hit expired access tokens must share one refresh and keep the same
 * user. Once refresh tokens are revoked, the next call must land in a new anonymous session.
 */
package com.beldavio.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12: the session behind every call, through the app's own container and the stub. */
@RunWith(RobolectricTestRunner::class)
class SessionJobTest {
    private val stub = TestBackend.stub
    private val container = ApplicationProvider.getApplicationContext<BuldukApp>().container

    @Test
    fun oneRefreshServesConcurrent401sAndADeadRefreshTokenStartsAnonymously() = runBlocking {
        // The first call makes sure a session exists before its tokens are expired.
        val user = container.accountRepository.me().userId
        stub.expireAccessTokens()
        // The stub and its counter are shared by every test in the process, so the check is
        // relative to the count taken here.
        val refreshes = stub.refreshes
        listOf(
            async(Dispatchers.IO) { container.accountRepository.me().userId },
            async(Dispatchers.IO) { container.historyRepository.list(); user },
            async(Dispatchers.IO) { container.purchasesRepository.list(); user },
            async(Dispatchers.IO) { container.productRepository.listSaved(); user },
        ).awaitAll().forEach { assertEquals(user, it) }
        // Exactly one more refresh: the other three 401s must reuse the rotated token instead of
        // refreshing again.
        assertEquals(refreshes + 1, stub.refreshes)

        stub.revokeRefreshTokens()
        stub.expireAccessTokens()
        val restarted = container.accountRepository.me()
        // With its refresh token gone, the app starts over as a new anonymous user instead of
        // failing the call.
        assertNotEquals(user, restarted.userId)
        assertTrue(restarted.anonymous)
    }
}
