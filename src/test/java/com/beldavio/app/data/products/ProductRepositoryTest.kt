/*
 * Tests DefaultProductRepository against a reflective BuldukApi proxy. The proxy answers product
 * with a fixed card, and save or unsave with success or, while failSaves is set, an IOException;
 * any other method throws. The onSaved callback only counts calls. The tests cover merging a
 * fetched card with data already held, rolling back saved overrides on failure, and clearing
 * everything on reset.
 */
package com.beldavio.app.data.products

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.ProductCard
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class ProductRepositoryTest {
    private val card = ProductCard(id = "p1", title = "Kulaklık", reason = "fresh reason", buyUrl = "https://store/p1")
    private var failSaves = false
    private var savedCalls = 0

    /** The calls the repository makes, answered in place (a suspend call may return its result directly). */
    private val api = Proxy.newProxyInstance(BuldukApi::class.java.classLoader, arrayOf(BuldukApi::class.java)) { _, method, _ ->
        when (method.name) {
            "product" -> card
            "save", "unsave" -> if (failSaves) throw IOException("offline") else Response.success(Unit)
            else -> throw UnsupportedOperationException(method.name)
        }
    } as BuldukApi

    private val repository = DefaultProductRepository(api, onSaved = { savedCalls++ })

    @Test
    fun loadKeepsTheReasonAndBuyUrlAlreadyHeld() = runBlocking {
        // The remembered copy has a chat reason and no buy URL, while the fetched card has its own
        // reason and a URL.
        repository.remember(listOf(card.copy(reason = "from chat", buyUrl = null)))
        val loaded = repository.load("p1")
        // The held reason wins over the fetched one, the missing URL is filled in from the fetch,
        // and the merged card is what the cache then returns.
        assertEquals("from chat", loaded.reason)
        assertEquals("https://store/p1", loaded.buyUrl)
        assertEquals(loaded, repository.cached("p1"))
    }

    @Test
    fun aFailedSaveRollsBackToThePreviousOverride() = runBlocking {
        failSaves = true
        assertTrue(runCatching { repository.setSaved("p1", true) }.isFailure)
        // With no earlier override, a failed save removes the entry instead of leaving true
        // behind.
        assertNull(repository.savedOverrides.value["p1"])
        failSaves = false
        repository.setSaved("p1", false)
        failSaves = true
        assertTrue(runCatching { repository.setSaved("p1", true) }.isFailure)
        // After a successful unsave, a failed save restores that false override.
        assertEquals(false, repository.savedOverrides.value["p1"])
        // Only an accepted save signals; unsaves and failures don't.
        assertEquals(0, savedCalls)
    }

    @Test
    fun resetForgetsCardsOverridesAndTheCompareSelection() {
        repository.remember(listOf(card))
        repository.compareSelection.toggle(card)
        runBlocking { repository.setSaved("p1", true) }
        repository.reset()
        assertNull(repository.cached("p1"))
        assertTrue(repository.savedOverrides.value.isEmpty())
        assertTrue(repository.compareSelection.cards.value.isEmpty())
    }
}
