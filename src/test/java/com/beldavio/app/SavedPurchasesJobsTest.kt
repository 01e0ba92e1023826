/*
 * Covers the saved-products and purchases tabs against the stub, checking both the screens and the
 * stub user's saved ids and purchases. @Before empties those lists because the session and its
 * stub user persist between tests, and tab waits for a label before tapping it. The failed and
 * retry states are reached by stopping the stub and restarting it around an action.
 */
package com.beldavio.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 8 and 9: saved products and purchases, through the app and the stub. */
@RunWith(RobolectricTestRunner::class)
class SavedPurchasesJobsTest {
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The session (and so the stub's user) outlives a test; saves and purchases start empty here.
    @Before
    fun emptyLists() = stub.users.values.forEach { it.saved.clear(); it.purchases.clear() }

    private fun tab(label: String) {
        compose.waitFor(label)
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun savingAddsToSavedAndUnsavingRemovesOrRollsBack() {
        // Notifications are off, so the first save has a permission to ask for.
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        compose.ask(stub, "Levi's pantolon", "Levi's 501 Original Pantolon")
        compose.onNode(hasContentDescription("Kaydet") and hasParent(hasText("Levi's 501 Original Pantolon"))).performClick()
        // The first save asks for the notification permission.
        compose.waitUntilIdle { shadowOf(compose.activity).lastRequestedPermission != null }
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())
        tab("Kaydedilenler")
        compose.waitFor("1 ürün")
        compose.onNodeWithText("Levi's 501 Original Pantolon").assertExists()
        // A failed unsave puts the heart back and says so.
        stub.stop()
        compose.onNodeWithContentDescription("Kaydedilenlerden çıkar").performClick()
        compose.waitFor("Kaydedilemedi. Tekrar dene.")
        compose.onNodeWithText("Levi's 501 Original Pantolon").assertExists()
        stub.start()
        compose.onNodeWithContentDescription("Kaydedilenlerden çıkar").performClick()
        compose.waitFor("Kaydedilen ürün yok")
        // The empty state's action leads back to the chat composer, shown by its placeholder.
        compose.onNodeWithText("Ürün bul").performClick()
        compose.waitFor("Bir ürün sor…")
        // Asked once: a later save asks no more.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        compose.ask(stub, "Columbia mont", "Columbia Su Geçirmez Kışlık Mont")
        compose.onNode(hasContentDescription("Kaydet") and hasParent(hasText("Columbia Su Geçirmez Kışlık Mont"))).performClick()
        compose.waitUntilIdle { stub.users.values.any { "p-columbia-mont" in it.saved } }
        // assertSame on the recorded request: a second request would have replaced it with a new
        // object.
        assertSame(asked, shadowOf(compose.activity).lastRequestedPermission)
        // From the grid, a card goes into the compare selection.
        tab("Kaydedilenler")
        compose.waitFor("Columbia Su Geçirmez Kışlık Mont")
        // Only the remaining saved card is in the grid, so this description is unique.
        compose.onNodeWithContentDescription("Karşılaştırmaya ekle").performClick()
        compose.waitFor("Karşılaştırmak için bir ürün daha seç")
    }

    @Test
    fun followedBuyLinkShowsInPurchasesWithTheStubsStatus() {
        // The stub is down when the tab first loads, so the failed state appears; after the
        // restart the retry loads an empty list.
        stub.stop()
        tab("Alışverişler")
        compose.waitFor("Alışverişler yüklenemedi")
        stub.start()
        compose.onNodeWithText("Tekrar dene").performClick()
        compose.waitFor("Henüz alışveriş yok")
        compose.onNodeWithText("Sohbete başla").performClick()
        compose.ask(stub, "JBL kulaklık", "JBL Tune 520BT Kablosuz Kulaklık")
        // The buy button on the chat card, picked by its parent's title.
        compose.onNode(hasText("Satın al") and hasParent(hasText("JBL Tune 520BT Kablosuz Kulaklık"))).performClick()
        compose.waitUntilIdle { shadowOf(compose.activity).peekNextStartedActivity() != null }
        // The browser stand-in: following the link is what records the purchase.
        URL(shadowOf(compose.activity).nextStartedActivity.dataString).readText()
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // single() fails unless following the link recorded exactly one purchase, whose id drives
        // the status changes below.
        val purchase = stub.users.values.flatMap { it.purchases }.single()
        tab("Alışverişler")
        compose.waitFor("Beklemede")
        compose.onNodeWithText("JBL Tune 520BT Kablosuz Kulaklık").assertExists()
        compose.onNodeWithText("1.399,00 TL").assertExists()
        // Matched as a substring, since the store name is followed by more text on that line.
        compose.onNodeWithText("Hepsiburada · ", substring = true).assertExists()
        stub.setPurchaseStatus(purchase.id, "approved")
        // Switching to another tab and back makes the purchases screen load again, picking up the
        // status set in the stub.
        tab("Profil")
        tab("Alışverişler")
        compose.waitFor("Onaylandı")
        stub.setPurchaseStatus(purchase.id, "cancelled")
        tab("Profil")
        tab("Alışverişler")
        compose.waitFor("İptal edildi")
        compose.onNodeWithText("Siparişi mağazada aç").performClick()
        val order = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, order.action)
        assertTrue(order.dataString!!.endsWith("/orders/${purchase.id}"))
    }
}
