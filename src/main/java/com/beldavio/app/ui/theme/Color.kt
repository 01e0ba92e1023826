package com.beldavio.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * accent repeats primary and both image placeholders share one value, so changing one of a pair
 * does not change the other.
 */
val LightColors = BuldukColors(
    primary = Color(0xFF4656D8),
    onPrimary = Color.White,
    primarySoft = Color(0xFFEEF0FF),
    accent = Color(0xFF4656D8),
    canvas = Color(0xFFF7F6F3),
    surface = Color.White,
    surfaceRaised = Color.White,
    text = Color(0xFF1B1B1F),
    muted = Color(0xFF66666E),
    border = Color(0xFFDEDEE5),
    success = Color(0xFF217A56),
    successSoft = Color(0xFFE9F6EF),
    warning = Color(0xFF9A5A00),
    warningSoft = Color(0xFFFFF2DC),
    error = Color(0xFFB3261E),
    errorSoft = Color(0xFFFCEAE8),
    imagePlaceholderA = Color(0xFFF1F0EC),
    imagePlaceholderB = Color(0xFFF1F0EC),
    highlightSoft = Color(0xFFF2EBFA),
    highlight = Color(0xFF6F4AA8),
    glass = Color(0xE8FFFFFF),
    mediaControlSurface = Color(0xFF1B1B1F),
    isDark = false,
)

/**
 * Only the listed roles differ in dark mode; primary, accent, success, error, highlight, glass and
 * mediaControlSurface are shared with LightColors.
 */
val DarkColors = LightColors.copy(
    canvas = Color(0xFF111217),
    surface = Color(0xFF1B1C23),
    surfaceRaised = Color(0xFF242630),
    text = Color(0xFFF1F0F7),
    muted = Color(0xFFB9B9C5),
    border = Color(0xFF393B47),
    successSoft = Color(0xFF1C3A2D),
    warning = Color(0xFFE8A84A),
    warningSoft = Color(0xFF3A2C12),
    errorSoft = Color(0xFF3D1F1C),
    imagePlaceholderA = Color(0xFF242630),
    imagePlaceholderB = Color(0xFF242630),
    isDark = true,
)
