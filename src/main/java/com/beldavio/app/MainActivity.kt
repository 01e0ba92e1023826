package com.beldavio.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.push.alertProductId
import com.beldavio.app.push.rememberNotificationRequest
import com.beldavio.app.ui.shell.BuldukNavHost
import com.beldavio.app.ui.theme.BuldukTheme
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity() {

    /**
     * The product a price-alert notification points at, held outside the nav host.
     * Cleared via [BuldukNavHost]'s `onAlertOpened` callback.
     */
    private val alertProduct = MutableStateFlow<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only a fresh start reads the launch intent; a recreated activity has already taken it.
        if (savedInstanceState == null) takeAlert(intent)
        // The cast requires the manifest to declare BuldukApp as the application class; otherwise
        // it throws at startup.
        val container = (application as BuldukApp).container
        setContent {
            val session by container.session.collectAsStateWithLifecycle()
            // Tapping a notification updates this state, which recomposes the nav host with the
            // new product.
            val deepLinkProduct by alertProduct.collectAsStateWithLifecycle()
            // Created during composition so the LaunchedEffect below can reuse the same request
            // callback for every save signal.
            val askNotifications = rememberNotificationRequest(container.notificationPrompt)
            // Every save that signals it asks for notification permission.
            LaunchedEffect(Unit) {
                container.notificationPrompt.afterSave.collect {
                    askNotifications(false)
                }
            }
            BuldukTheme {
                // A new session rebuilds the navigation from scratch.
                key(session) {
                    BuldukNavHost(
                        container = container,
                        alertProductId = deepLinkProduct,
                        onAlertOpened = { alertProduct.value = null },
                    )
                }
            }
        }
    }

    // A notification tap while the activity is running arrives here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeAlert(intent)
    }

    /**
     * Reads the alert product from a launch or new intent into alertProduct.
     */
    private fun takeAlert(intent: Intent) {
        // An intent re-delivered from recents carries an old alert; it is ignored.
        val tappedNotification = (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
        // Only a non-null product id overwrites the pending alert, so an intent without one leaves
        // any unconsumed alert in place.
        if (tappedNotification) intent.alertProductId()?.let { alertProduct.value = it }
    }
}
