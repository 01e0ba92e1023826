/*
 * Defines the Inter font family in five weights and a helper that builds Inter text styles from
 * plain numbers.
 */
package com.beldavio.app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.beldavio.app.R

val Inter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold),
    Font(R.font.inter_extrabold, FontWeight.ExtraBold),
)

/**
 * lineHeight is a multiplier of size, not a value in sp: size 16 with lineHeight 1.5f gives 24.sp,
 * and null leaves it unspecified. tracking is used directly as sp.
 */
internal fun style(
    size: Int,
    weight: FontWeight = FontWeight.Normal,
    lineHeight: Float? = null,
    tracking: Float = 0f,
): TextStyle = TextStyle(
    fontFamily = Inter,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = lineHeight?.let { (size * it).sp } ?: TextUnit.Unspecified,
    letterSpacing = tracking.sp,
)
