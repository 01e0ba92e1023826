/*
 * Extends Modifier with a theme-aware shadow that reads isDark from BuldukTheme.colors during
 * composition, which is why it must be called from a composable.
 */
package com.beldavio.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The light text color's RGB at a low alpha, used for both the ambient and spot shadow.
 */
private val ShadowColor = Color(0x141B1B1F)

/**
 * Light surfaces get a soft, faint shadow; dark mode stays flat.
 */
@Composable
fun Modifier.softShadow(shape: Shape): Modifier =
    if (BuldukTheme.colors.isDark) {
        this
    } else {
        shadow(
            elevation = 10.dp,
            shape = shape,
            ambientColor = ShadowColor,
            spotColor = ShadowColor,
        )
    }
