@file:JvmName("BuldukMessagingServiceKt")

package com.beldavio.app.push

import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * `FirebaseMessaging.getToken()` geri çağırımını askıya alınabilir bir
 * çağrıya sarar.
 */
suspend fun fcmToken(): String = suspendCancellableCoroutine { continuation ->
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            // A failed task can lack an exception; an IOException is used so the caller still gets
            // a failure.
            continuation.resumeWithException(task.exception ?: IOException("No FCM token"))
        }
    }
}
