package com.beldavio.app

import android.content.Context
import android.content.Intent
import androidx.core.content.edit

/**
 * Switch between the production and the staging API, stored in preferences.
 */
object Server {
    const val STAGING_URL = "https://api.staging.app-backend.example/"

    private const val KEY = "use_staging"

    private fun prefs(context: Context) = context.getSharedPreferences("server", Context.MODE_PRIVATE)

    fun usesStaging(context: Context): Boolean = prefs(context).getBoolean(KEY, false)

    /** Flips the target and restarts the app. */
    fun switch(context: Context) {
        // commit writes synchronously, so the flipped flag is on disk before the process exits
        // below.
        prefs(context).edit(commit = true) { putBoolean(KEY, !usesStaging(context)) }
        // Without a launch intent the flag is still flipped, but no restart happens.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Ending the process makes the relaunched app start fresh under the new target.
        Runtime.getRuntime().exit(0)
    }
}
