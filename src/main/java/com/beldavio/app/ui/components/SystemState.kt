/*
 * Fills its container with one centred column for a whole-screen message: an icon in a tinted 88dp
 * circle, a title, a body, and optionally a primary button. Callers pass a label to get the
 * button; without one the action callback is never reachable.
 */
package com.beldavio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** A whole-screen state (empty, failed, offline): icon, title, body and an optional action. */
@Composable
fun SystemState(
    icon: Int,
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    val colors = BuldukTheme.colors
    // Spaced by 14dp but centred vertically as a group, so short content sits in the middle of the
    // screen.
    Column(
        modifier.fillMaxSize().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(88.dp).clip(CircleShape).background(colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(icon), null, Modifier.size(36.dp), tint = colors.primary)
        }
        Text(title, color = colors.text, style = BuldukType.stateTitle, textAlign = TextAlign.Center)
        Text(body, color = colors.muted, style = BuldukType.stateBody, textAlign = TextAlign.Center)
        // With no label no button is drawn, and the default no-op onAction is then never used.
        actionLabel?.let { PrimaryButton(it, onAction) }
    }
}
