/*
 * Bundles UI event callbacks into one value. Every handler defaults to a no-op, so callers pass
 * only the ones they handle.
 */
package com.beldavio.app.ui.profile

data class ProfileActions(
    val onSignIn: () -> Unit = {},
    val onOpen: (ProfileSheet) -> Unit = {},
    val onLanguage: () -> Unit = {},
    val onPrivacy: () -> Unit = {},
    val onPriceAlerts: (Boolean) -> Unit = {},
    val onSignOut: () -> Unit = {},
    val onAskDelete: () -> Unit = {},
    val onConfirmDelete: () -> Unit = {},
    val onDismissDelete: () -> Unit = {},
    val onRetry: () -> Unit = {},
)
