/*
 * Checks the product detail, buy-redirect and compare flows against the stub under Robolectric.
 * openDetail asks a query through the chat, taps the resulting product and waits for the offers
 * heading, which the detail and buy tests start from. The buy tests freeze the Compose main clock
 * to look at the redirect mid-fill. They also read the Robolectric shadow's queue of started
 * activities to see whether, and which, browser intent went out. compareCard scrolls a chat
 * carousel to a card before tapping its compare button.
 */
package com.beldavio.app

import android.content.Intent
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.beldavio.app.push.ProductIdExtra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 5–7: product detail, buying through the redirect screen, and compare. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openDetail(query: String, title: String) {
        compose.ask(stub, query, title)
        compose.onNodeWithText(title).performClick()
        // The offers heading marks that the detail screen has loaded; the buy tests wait for it
        // again as proof that the redirect has closed.
        compose.waitFor("Mağaza fiyatları")
    }

    @Test
    fun detailShowsOffersGalleryAndViewerAndSaves() {
        openDetail("Sony kulaklık", "Sony WH-1000XM5 Kablosuz Kulaklık")
        compose.onNodeWithText("SONY").assertExists()
        compose.onNodeWithText("Siyah · Bluetooth 5.2 · 30 saat").assertExists()
        // Offers cheapest first; only the first is marked.
        compose.onNodeWithText("En ucuz").assertExists()
        compose.onNodeWithText("10.999,00 TL").assertExists()
        compose.onNodeWithText("11.499,00 TL").assertExists()
        // The full-screen viewer pages through the photos; zoomed in, a swipe pans instead.
        compose.onAllNodes(hasContentDescription("Fotoğraf 1 / 3")).onFirst().performClick()
        compose.waitFor("1 / 3")
        compose.onAllNodes(hasContentDescription("Fotoğraf 1 / 3")).onLast().performTouchInput { swipeLeft() }
        compose.waitFor("2 / 3")
        // The double-click zooms in first, so the following swipe must pan; the counter still
        // reading 2 / 3 shows it did not page.
        compose.onAllNodes(hasContentDescription("Fotoğraf 2 / 3")).onLast().performTouchInput { doubleClick(); swipeLeft() }
        compose.waitFor("2 / 3")
        compose.onNodeWithContentDescription("Kapat").performClick()
        compose.waitUntil { compose.onAllNodes(hasText("2 / 3")).fetchSemanticsNodes().isEmpty() }
        // Save and unsave reach the stub.
        val user = stub.users.values.first { u -> u.conversations.values.any { it.title == "Sony kulaklık" } }
        compose.onNodeWithContentDescription("Kaydet").performClick()
        compose.waitUntilIdle { "p-sony-wh1000" in user.saved }
        compose.onNodeWithContentDescription("Kaydedilenlerden çıkar").performClick()
        compose.waitUntilIdle { "p-sony-wh1000" !in user.saved }
    }

    @Test
    fun unknownProductShowsTheFailedStateWithRetry() {
        // Finishes the rule's activity so only the scenario launched below, carrying a product id
        // the stub does not know, is on screen; use closes that scenario when the block ends.
        compose.activity.finish()
        val intent = Intent(compose.activity, MainActivity::class.java).putExtra(ProductIdExtra, "p-unknown")
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitFor("Ürün yüklenemedi")
            compose.onNodeWithText("Tekrar dene").assertExists()
        }
    }

    @Test
    fun buyFillsTheRedirectThenOpensTheStoreAndClosesOnReturn() {
        openDetail("JBL kulaklık", "JBL Tune 520BT Kablosuz Kulaklık")
        // With auto-advance off, time moves only through advanceTimeBy, so the redirect can be
        // inspected 600 ms in.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Hepsiburada'da satın al").performClick()
        compose.mainClock.advanceTimeBy(600)
        compose.onNodeWithText("Hepsiburada'ya gidiyorsun").assertExists()
        // nextStartedActivity removes what it returns; null here means no intent has left the app
        // yet, while peek below leaves the intent queued for the next call.
        assertNull(shadowOf(compose.activity).nextStartedActivity)
        compose.mainClock.autoAdvance = true
        compose.waitUntilIdle { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("${stub.base}/go/p-jbl-tune520"))
        // Coming back from the store page closes the redirect.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitFor("Mağaza fiyatları")
    }

    @Test
    fun backDuringTheFillOpensNothingAndNoBrowserGoesBack() {
        openDetail("JBL kulaklık", "JBL Tune 520BT Kablosuz Kulaklık")
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Hepsiburada'da satın al").performClick()
        // Back is pressed 400 ms in, while the redirect is up; once the clock runs freely the
        // detail must be back with nothing started.
        compose.mainClock.advanceTimeBy(400)
        compose.onNodeWithText("Geri dön").performClick()
        compose.mainClock.autoAdvance = true
        compose.waitFor("Mağaza fiyatları")
        assertNull(shadowOf(compose.activity).nextStartedActivity)
        // With nothing that can open the page, the redirect closes by itself.
        shadowOf(compose.activity.application).checkActivities(true)
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Hepsiburada'da satın al").performClick()
        compose.mainClock.advanceTimeBy(600)
        compose.onNodeWithText("Hepsiburada'ya gidiyorsun").assertExists()
        compose.mainClock.autoAdvance = true
        compose.waitFor("Mağaza fiyatları")
    }

    /** Scrolls the carousel holding [inCarousel] to [index] and adds that card to compare. */
    private fun compareCard(inCarousel: String, index: Int, title: String) {
        // A lazy carousel composes only cards near the visible range, so scrolling comes first;
        // the carousel is found by a card title that is still shown.
        compose.onNode(hasScrollToIndexAction() and hasAnyChild(hasText(inCarousel))).performScrollToIndex(index)
        compose.onNode(hasContentDescription("Karşılaştırmaya ekle") and hasParent(hasText(title))).performClick()
    }

    @Test
    fun compareSelectsUpToFourAndShowsTheStubsComparison() {
        compose.ask(stub, "Kablosuz kulaklık", "Xiaomi Redmi Buds 5 Kablosuz Kulaklık")
        compareCard("Xiaomi Redmi Buds 5 Kablosuz Kulaklık", 0, "Xiaomi Redmi Buds 5 Kablosuz Kulaklık")
        compareCard("Xiaomi Redmi Buds 5 Kablosuz Kulaklık", 1, "JBL Tune 520BT Kablosuz Kulaklık")
        // After scrolling to index 1 the carousel is found by the second card's title, as the
        // first may no longer be composed.
        compareCard("JBL Tune 520BT Kablosuz Kulaklık", 2, "Sony WH-1000XM5 Kablosuz Kulaklık")
        compose.waitFor("3 ürün seçildi")
        compose.ask(stub, "Koşu ayakkabısı", "adidas Duramo SL Koşu Ayakkabısı")
        compareCard("adidas Duramo SL Koşu Ayakkabısı", 0, "adidas Duramo SL Koşu Ayakkabısı")
        compareCard("adidas Duramo SL Koşu Ayakkabısı", 1, "Nike Pegasus 41 Koşu Ayakkabısı")
        // Three cards from the first answer plus two from the second make five taps; the fifth is
        // refused with the limit message and the count stays at four.
        compose.waitFor("En fazla 4 ürün karşılaştırabilirsin.")
        compose.waitFor("4 ürün seçildi")
        compose.onNodeWithText("Karşılaştır").performClick()
        // The stub's rows (attributes all four share) and its verdict.
        compose.waitFor("Renk")
        compose.onNodeWithText("En ucuzu Xiaomi Redmi Buds 5 Kablosuz Kulaklık", substring = true).assertExists()
        // Removing narrows the table; with one product left the screen closes.
        compose.onAllNodes(hasText("Karşılaştırmadan çıkar")).onFirst().performClick()
        compose.onAllNodes(hasText("Karşılaştırmadan çıkar")).onFirst().performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Karşılaştırmadan çıkar")).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasText("Karşılaştırmadan çıkar")).onFirst().performClick()
        compose.waitFor("Karşılaştırmak için bir ürün daha seç")
        compose.onNodeWithText("Temizle").performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Karşılaştırmak için bir ürün daha seç")).fetchSemanticsNodes().isEmpty() }
    }
}
