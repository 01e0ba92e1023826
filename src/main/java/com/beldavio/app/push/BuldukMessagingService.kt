/*
 * Bridges Firebase Cloud Messaging into the app: new tokens go to the app container, price_drop
 * data messages become price alerts, and fcmToken turns token retrieval into a suspend call.
 */
package com.beldavio.app.push

import com.beldavio.app.BuldukApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Yeni jetonlar uygulamanın container'ına iletilir; "price_drop" mesajları
 * fiyat uyarısı olarak gösterilir.
 */
class BuldukMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        (application as BuldukApp).container.registerPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Any other type, or no type at all, is ignored.
        if (data["type"] != "price_drop") return
        // A missing or blank product_id also drops the message.
        val productId = data["product_id"]?.takeIf { it.isNotBlank() } ?: return
        // Notification-payload title and body win over the data fields, and either may end up
        // null.
        showPriceAlert(
            this,
            productId,
            message.notification?.title ?: data["title"],
            message.notification?.body ?: data["body"],
        )
    }
}

/**
 * `FirebaseMessaging.getToken()` geri çağırımını askıya alınabilir bir
 * çağrıya sarar.
 */
suspend fun fcmToken(): String = suspendCancellableCoroutine { continuation ->
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            // A failure with no exception still resumes the caller with an IOException instead of
            // leaving it suspended.
            continuation.resumeWithException(task.exception ?: IOException("No FCM token"))
        }
    }
}
