package com.beldavio.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Static accessor for the active theme — `BuldukTheme.colors.text` et al. */
object BuldukTheme {
    val colors: BuldukColors
        /**
         * Reads the nearest provided colors, so this works only during composition.
         */
        @Composable @ReadOnlyComposable get() = LocalBuldukColors.current
}
