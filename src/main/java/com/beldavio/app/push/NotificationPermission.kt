package com.beldavio.app.push

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.launch

/**
 * Bildirim izni için atılacak adımı seçer. 33+ üzerinde çalışma zamanı izni
 * yalnız daha önce sorulmadıysa veya gerekçe gösterilmesi gerekiyorsa istenir;
 * diğer durumlarda sistemin Bildirimler ekranına yönlendirilir.
 */
internal fun permissionStep(
    enabled: Boolean,
    sdk: Int,
    askedBefore: Boolean,
    rationale: Boolean,
): PermissionStep? = when {
    enabled -> null // zaten verilmiş
    // Below 33 no runtime permission exists, so only settings can turn notifications on.
    sdk < 33 -> PermissionStep.SETTINGS
    // If it was asked before and no rationale is needed, the system may no longer show the dialog.
    askedBefore && !rationale -> PermissionStep.SETTINGS
    else -> PermissionStep.DIALOG
}

/**
 * Bildirim iznini isteyen bir işlev döndürür. [orSettings] `true` ise izin
 * penceresi açılamadığında sistemin Bildirimler ekranı açılır.
 */
@Composable
fun rememberNotificationRequest(prompt: NotificationPrompt): (Boolean) -> Unit {
    val context = LocalContext.current
    // Activity bulunamazsa null olabilir.
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // Sonuç kullanılmaz; durum her çağrıda sistemden okunur.
    }
    return remember(prompt, launcher, activity) {
        { orSettings ->
            scope.launch {
                // State is read fresh on every call, so a change made in settings counts next
                // time.
                val step = permissionStep(
                    enabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
                    sdk = Build.VERSION.SDK_INT,
                    askedBefore = prompt.asked(),
                    rationale = activity != null &&
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.POST_NOTIFICATIONS,
                        ),
                )
                when (step) {
                    PermissionStep.DIALOG -> {
                        // Marked before launch, so later calls treat the dialog as shown even
                        // without a result.
                        prompt.markAsked()
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                    // Settings open only when the caller passed true; otherwise the call does
                    // nothing.
                    PermissionStep.SETTINGS -> if (orSettings) openNotificationSettings(context)
                    null -> Unit
                }
            }
        }
    }
}

private fun openNotificationSettings(context: Context) {
    val app = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    try {
        context.startActivity(app)
    } catch (_: ActivityNotFoundException) {
        // Uygulamanın bildirim ekranı açılamazsa genel ayarlar açılır.
        context.startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}
