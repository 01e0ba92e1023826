package com.beldavio.app.push

/** Which step of the notification permission flow is shown. */
enum class PermissionStep {
    DIALOG,
    SETTINGS
}
