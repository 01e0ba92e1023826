/*
 * Provides the app's shared tappable controls. Primary and secondary buttons both go through one
 * private pill builder that differs only in fill, text colour, icon tint and optional border. The
 * text action, icon slot and media button follow the same pattern at other shapes. All of them
 * fade rather than recolour when disabled, keep a 48dp minimum touch height, and clip before
 * clickable so the ripple matches the shape.
 */
package com.beldavio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** Filled pill button: the screen's main action. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: Int? = null,
) {
    val colors = BuldukTheme.colors
    // Filled with primary; text and icon both use onPrimary and no border is drawn.
    PillButton(text, onClick, modifier, enabled, icon, colors.primary, colors.onPrimary, colors.onPrimary, null)
}

/** Outlined pill button on the surface colour. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: Int? = null,
    iconTint: Color = BuldukTheme.colors.primary,
) {
    val colors = BuldukTheme.colors
    // Surface fill with a 1dp border; only the icon tint can differ from the text colour,
    // defaulting to primary.
    PillButton(text, onClick, modifier, enabled, icon, colors.surface, colors.text, iconTint, colors.border)
}

/**
 * Shared pill layout; a null border skips the border modifier entirely.
 */
@Composable
private fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    icon: Int?,
    fill: Color,
    ink: Color,
    iconTint: Color,
    border: Color?,
) {
    // clip before background and clickable, so the fill and the ripple follow the pill; a
    // disabled button fades instead of changing colour.
    Row(
        modifier
            .alpha(if (enabled) 1f else 0.45f)
            .heightIn(min = 48.dp)
            .clip(BuldukShapes.pill)
            .background(fill)
            .then(if (border != null) Modifier.border(1.dp, border, BuldukShapes.pill) else Modifier)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon carries no description because the text beside it already names the action.
        icon?.let { Icon(painterResource(it), null, Modifier.size(18.dp), tint = iconTint) }
        Text(text, color = ink, style = BuldukType.button, maxLines = 1)
    }
}

/** A text-only action, with an optional icon before the text. */
@Composable
fun TextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = BuldukTheme.colors.primary,
    leadingIcon: Int? = null,
) {
    // Like the pill buttons but with no fill or border and only 12dp side padding; the text may
    // wrap, unlike PillButton's single line.
    Row(
        modifier
            .alpha(if (enabled) 1f else 0.45f)
            .heightIn(min = 48.dp)
            .clip(BuldukShapes.pill)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingIcon?.let { Icon(painterResource(it), null, Modifier.size(18.dp), tint = color) }
        Text(text, color = color, style = BuldukType.button)
    }
}

/** A 48dp tappable slot holding one icon, as used in the top bars. */
@Composable
fun IconSlot(
    icon: Int,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = BuldukTheme.colors.text,
    iconSize: Dp = 22.dp,
    enabled: Boolean = true,
) {
    // Fixed 48dp circle; disabled slots fade to 35%, dimmer than the 45% used by buttons, and a
    // disabled clickable ignores taps.
    Box(
        modifier
            .size(48.dp)
            .clip(CircleShape)
            .alpha(if (enabled) 1f else 0.35f)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription makes the icon decorative to accessibility services.
        Icon(painterResource(icon), contentDescription, Modifier.size(iconSize), tint = tint)
    }
}

/** A round icon button drawn over photos, on a translucent backing. */
@Composable
fun MediaIconButton(
    icon: Int,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = BuldukTheme.colors.onMedia,
    bg: Color = BuldukTheme.colors.mediaButton,
    size: Dp = 40.dp,
) {
    // Always enabled; the icon is half the button size, for example 20dp inside the default 40dp.
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(bg)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(icon), description, Modifier.size(size * 0.5f), tint = tint)
    }
}
