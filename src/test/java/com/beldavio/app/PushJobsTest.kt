/*
 * Checks push handling by acting as FCM. The tests call the messaging service's token and message
 * callbacks directly. They then inspect the stub, the log and the shadowed NotificationManager. A
 * posted alert's content intent is taken from its PendingIntent and handed to the running activity
 * through newIntent, which calls onNewIntent by reflection on the UI thread.
 */
package com.beldavio.app

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.app.NotificationCompat
import com.beldavio.app.push.BuldukMessagingService
import com.beldavio.app.push.PriceAlertsChannel
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** Job 13: push tokens and price alerts; the tests play FCM's part and deliver to the service. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so the service and the shadow are created on first use, after the rule has launched
     * the activity.
     */
    private val service by lazy { Robolectric.setupService(BuldukMessagingService::class.java) }
    private val notifications by lazy { shadowOf(compose.activity.getSystemService(NotificationManager::class.java)) }

    /** Android's delivery of an intent to the running activity (SINGLE_TOP). */
    private fun newIntent(intent: Intent) = compose.runOnUiThread {
        // Runs on the UI thread, as the platform's own delivery would.
        ReflectionHelpers.callInstanceMethod<Unit>(compose.activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, intent))
    }

    /**
     * Each pair becomes a Bundle string, so a test sets both data keys and the gcm.n. notification
     * keys in the form RemoteMessage reads them.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })

    @Test
    fun aNewTokenIsRegisteredForTheCurrentUser() {
        service.onNewToken("fcm-token-1")
        compose.waitUntilIdle { stub.users.values.any { "fcm-token-1" in it.pushTokens } }
    }

    @Test
    fun warmUpSignsInAndLogsThatFirebaseHasNoToken() {
        (compose.activity.application as BuldukApp).container.warmUp()
        // Under Robolectric Firebase gives no token, so warmUp must log this warning under the
        // Bulduk tag and still reach the chat tab.
        compose.waitUntilIdle { ShadowLog.getLogsForTag("Bulduk").any { it.type == Log.WARN && it.msg == "Push token registration failed" } }
        compose.waitFor("Sohbet")
    }

    @Test
    fun aPriceDropPostsAnAlertWhoseTapOpensTheProduct() {
        // The title travels in the notification keys and the body as a plain data entry; the
        // posted alert must show both.
        service.onMessageReceived(message("type" to "price_drop", "product_id" to "p-nike-pegasus", "gcm.n.e" to "1", "gcm.n.title" to "Fiyat düştü", "body" to "Nike Pegasus 41 artık 4.699 TL"))
        val posted = notifications.allNotifications.single()
        assertEquals(PriceAlertsChannel, posted.channelId)
        assertEquals("Fiyat düştü", posted.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Nike Pegasus 41 artık 4.699 TL", posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // The app is running: the tap arrives as a new intent.
        val tap = shadowOf(posted.contentIntent).savedIntent
        newIntent(tap)
        compose.waitFor("Nike Pegasus 41 Koşu Ayakkabısı")
        compose.waitFor("Mağaza fiyatları")
    }

    @Test
    fun otherMessagesRecentsAndDisabledNotificationsPostOrOpenNothing() {
        // A missing product id, a type other than price_drop, and disabled notifications each post
        // nothing.
        service.onMessageReceived(message("type" to "price_drop"))
        service.onMessageReceived(message("type" to "news", "product_id" to "p-nike-pegasus"))
        notifications.setNotificationsEnabled(false)
        service.onMessageReceived(message("type" to "price_drop", "product_id" to "p-nike-pegasus"))
        assertTrue(notifications.allNotifications.isEmpty())
        // A launch from recents re-delivers an old intent with
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, so its product id must not open the detail again.
        val fromRecents = Intent(compose.activity, MainActivity::class.java).putExtra("product_id", "p-nike-pegasus")
            .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        newIntent(fromRecents)
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("Mağaza fiyatları")).fetchSemanticsNodes().isEmpty())
    }
}
