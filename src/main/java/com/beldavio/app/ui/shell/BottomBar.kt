/*
 * Draws a bottom navigation bar with one equal-width slot for each Tab entry and highlights the
 * slot that matches selected. It keeps no state of its own. Tapping a slot only calls onSelect
 * with that tab, so the caller must store the choice and pass it back as selected before the
 * highlight moves. Each slot stacks an icon inside a pill over a one-line label. The icon, tint,
 * pill background and label colour all switch on whether that slot is active.
 */
package com.beldavio.app.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

@Composable
fun BuldukBottomBar(selected: Tab, onSelect: (Tab) -> Unit) {
    // The theme colours are read once here and shared by the divider, bar background, pill and
    // tints below.
    val colors = BuldukTheme.colors
    Column(Modifier.fillMaxWidth().background(colors.surface)) {
        HorizontalDivider(thickness = 1.dp, color = colors.border)
        // navigationBarsPadding is applied before the fixed padding, so the system navigation bar
        // inset is added outside it and the 16dp bottom gap sits above the inset.
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Slots follow the declaration order of Tab, so reordering the entries reorders the
            // bar.
            Tab.entries.forEach { tab ->
                val active = tab == selected
                // weight(1f) gives every slot an equal share of the width, and selectable with
                // Role.Tab exposes the selected state to accessibility and sends taps to onSelect.
                Column(
                    Modifier.weight(1f)
                        .selectable(selected = active, role = Role.Tab, onClick = { onSelect(tab) }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Box(
                        Modifier.size(width = 48.dp, height = 32.dp).clip(BuldukShapes.pill)
                            .background(if (active) colors.primaryContainer else Color.Transparent),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon has no description because the label Text in the same
                        // selectable slot names it.
                        Icon(
                            painter = painterResource(if (active) tab.selectedIcon else tab.icon),
                            contentDescription = null, modifier = Modifier.size(20.dp),
                            tint = if (active) colors.primary else colors.muted,
                        )
                    }
                    // maxLines = 1 keeps a long label from wrapping and making one slot taller
                    // than the others.
                    Text(
                        stringResource(tab.label),
                        style = if (active) BuldukType.nav.copy(fontWeight = FontWeight.Normal) else BuldukType.nav,
                        color = if (active) colors.primary else colors.muted,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
