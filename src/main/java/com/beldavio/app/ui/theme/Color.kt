package com.beldavio.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * onPrimaryContainer repeats primary and skeleton and badge share one value, so changing one of a pair
 * does not change the other.
 */
val LightColors = BuldukColors(
    primary = Color(0xFF4656D8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEEF0FF),
    onPrimaryContainer = Color(0xFF4656D8),
    canvas = Color(0xFFF7F6F3),
    surface = Color.White,
    raised = Color.White,
    text = Color(0xFF1B1B1F),
    muted = Color(0xFF66666E),
    border = Color(0xFFDEDEE5),
    success = Color(0xFF217A56),
    successContainer = Color(0xFFE9F6EF),
    warning = Color(0xFF9A5A00),
    warningContainer = Color(0xFFFFF2DC),
    error = Color(0xFFB3261E),
    errorContainer = Color(0xFFFCEAE8),
    skeleton = Color(0xFFF1F0EC),
    badge = Color(0xFFF1F0EC),
    sponsored = Color(0xFFF2EBFA),
    onSponsored = Color(0xFF6F4AA8),
    mediaButton = Color(0xE8FFFFFF),
    onMedia = Color(0xFF1B1B1F),
    isDark = false,
)

/**
 * Only the listed roles differ in dark mode; primary, onPrimaryContainer, success, error, onSponsored,
 * mediaButton and onMedia are shared with LightColors.
 */
val DarkColors = LightColors.copy(
    canvas = Color(0xFF111217),
    surface = Color(0xFF1B1C23),
    raised = Color(0xFF242630),
    text = Color(0xFFF1F0F7),
    muted = Color(0xFFB9B9C5),
    border = Color(0xFF393B47),
    successContainer = Color(0xFF1C3A2D),
    warning = Color(0xFFE8A84A),
    warningContainer = Color(0xFF3A2C12),
    errorContainer = Color(0xFF3D1F1C),
    skeleton = Color(0xFF242630),
    badge = Color(0xFF242630),
    isDark = true,
)
