/*
 * Groups the sign-in screen's callbacks; each one defaults to a no-op, so callers supply only the
 * handlers they need.
 */
package com.beldavio.app.ui.profile

data class SignInActions(
    val onGoogle: (idToken: String) -> Unit = {},
    val onGoogleFailed: () -> Unit = {},
    val onUseEmail: () -> Unit = {},
    val onEmailChange: (String) -> Unit = {},
    val onSendCode: () -> Unit = {},
    val onCodeChange: (String) -> Unit = {},
    val onBack: () -> Unit = {},
    val onDismiss: () -> Unit = {},
)
