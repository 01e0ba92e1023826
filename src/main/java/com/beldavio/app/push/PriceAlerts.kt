package com.beldavio.app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.beldavio.app.MainActivity
import com.beldavio.app.R

/**
 * Android keys the user's channel settings to this id. Renaming it creates a separate channel.
 */
const val PriceAlertsChannel = "price_alerts"
const val ProductIdExtra = "product_id"

/**
 * Creates the "Price alerts" notification channel with
 * [NotificationManagerCompat.IMPORTANCE_DEFAULT]; the name is the localized channel string.
 */
fun createPriceAlertsChannel(context: Context) {
    NotificationManagerCompat.from(context).createNotificationChannel(
        NotificationChannelCompat.Builder(PriceAlertsChannel, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.price_alerts_channel))
            .build(),
    )
}

/**
 * The product an alert notification points at, or null when the intent carries no product id
 * or a blank one.
 */
fun Intent.alertProductId(): String? =
    getStringExtra(ProductIdExtra)?.takeIf { it.isNotBlank() }

/**
 * Posts a price-alert notification for [productId] on the "Price alerts" channel.
 *
 * Tapping it opens MainActivity with [productId] as an extra. A no-op when notifications are
 * not enabled for the app.
 */
fun showPriceAlert(context: Context, productId: String, title: String?, body: String?) {
    val manager = NotificationManagerCompat.from(context)
    if (!manager.areNotificationsEnabled()) return

    // Reuse the running MainActivity instance instead of stacking a new one on top.
    val launch = Intent(context, MainActivity::class.java)
        .putExtra(ProductIdExtra, productId)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // The request code is per product, so FLAG_UPDATE_CURRENT does not replace another product's
    // extra. Ids with equal hash codes share one PendingIntent. FLAG_IMMUTABLE is needed because
    // targets on Android 12 and later must declare mutability.
    val pending = PendingIntent.getActivity(
        context,
        productId.hashCode(),
        launch,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    val notification = NotificationCompat.Builder(context, PriceAlertsChannel)
        .setSmallIcon(R.drawable.ic_sparkles_logo)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setContentIntent(pending)
        .setAutoCancel(true)
        .build()

    // The same id as the request code, so a new alert for a product replaces its earlier
    // notification instead of adding one.
    manager.notify(productId.hashCode(), notification)
}
