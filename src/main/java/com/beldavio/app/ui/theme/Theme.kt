/*
 * Picks the light or dark palette and copies part of it onto a stock Material 3 color scheme. The
 * content then gets the full palette through LocalBuldukColors and the mapped roles through
 * MaterialTheme.
 */
package com.beldavio.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A static local: changing its value recomposes everything under the provider, and reads outside
 * any BuldukTheme get the LightColors default.
 */
internal val LocalBuldukColors = staticCompositionLocalOf { LightColors }

@Composable
fun BuldukTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Callers can pass darkTheme to override the system setting.
    val buldukColors = if (darkTheme) DarkColors else LightColors

    // Start from the stock Material scheme and override only the mapped roles.
    val materialColorScheme = (if (darkTheme) darkColorScheme() else lightColorScheme()).copy(
        primary = buldukColors.primary,
        onPrimary = buldukColors.onPrimary,
        background = buldukColors.canvas,
        onBackground = buldukColors.text,
        surface = buldukColors.surface,
        onSurface = buldukColors.text,
        onSurfaceVariant = buldukColors.muted,
        inverseSurface = buldukColors.text,
        inverseOnSurface = buldukColors.canvas,
        error = buldukColors.error,
        outline = buldukColors.border,
    )

    CompositionLocalProvider(
        LocalBuldukColors provides buldukColors,
    ) {
        // Only bodyLarge is replaced, so every other Material text style keeps its Typography
        // default.
        MaterialTheme(
            colorScheme = materialColorScheme,
            typography = Typography(
                bodyLarge = BuldukType.body,
            ),
            content = content,
        )
    }
}
