package com.beldavio.app.ui.theme

import androidx.compose.ui.graphics.Color

/** The semantic color roles of a theme. */
data class BuldukColors(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val canvas: Color,
    val surface: Color,
    val raised: Color,
    val text: Color,
    val muted: Color,
    val border: Color,
    val success: Color,
    val successContainer: Color,
    val warning: Color,
    val warningContainer: Color,
    val error: Color,
    val errorContainer: Color,
    val badge: Color,
    val skeleton: Color,
    val sponsored: Color,
    val onSponsored: Color,
    val mediaButton: Color,
    val onMedia: Color,
    val isDark: Boolean,
)
