package com.beldavio.app.ui.product

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URI

/**
 * True for genuine http(s) URLs with a host. Malformed URLs and any other scheme
 * (e.g. "javascript:" or deep links) are rejected.
 */
internal fun isWebUrl(url: String): Boolean {
    // URI throws on malformed input; runCatching turns that into false instead of propagating.
    val uri = runCatching { URI(url) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase()
    return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
}

/**
 * Opens [url] in a Custom Tab, falling back to a plain ACTION_VIEW intent. Returns whether a
 * browser could be launched at all; URLs that fail [isWebUrl] are never opened.
 */
internal fun openInCustomTab(context: Context, url: String): Boolean {
    // Checked before Uri.parse, so rejected schemes never reach any intent.
    if (!isWebUrl(url)) return false
    val uri = Uri.parse(url)
    return try {
        val tabs = CustomTabsIntent.Builder().setShowTitle(true).build()
        tabs.launchUrl(context, uri)
        true
    } catch (e: ActivityNotFoundException) {
        // No CustomTabs-capable browser installed — fall back to a plain view intent rather than
        // do nothing at all.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e2: ActivityNotFoundException) {
            // False means no installed app can view the URL.
            false
        }
    }
}
