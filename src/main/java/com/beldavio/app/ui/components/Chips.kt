/*
 * Renders chat quick-reply chips, either singly or as a chip block. ChipBlockView picks a layout
 * from the block's flags: a scrolling row of the first group's options, or one labelled wrapping
 * row per group. Both layouts delegate to QuickReplyChip. Selection and lock state are read from
 * the ChatItem.ChipBlock rather than kept here, and taps go back out through onTap with the group
 * index and option text.
 */
package com.beldavio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.beldavio.app.R
import com.beldavio.app.ui.chat.ChatItem
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import com.beldavio.app.ui.upperTr

/** Quick-reply chip: pill shape, surface background, 1dp border (dashed for an "add" chip), single-line chip text. */
@Composable
fun QuickReplyChip(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    multiSelect: Boolean = false,
    enabled: Boolean = true,
    dashed: Boolean = false,
) {
    val colors = BuldukTheme.colors
    // Modifier order matters: clip comes before background and clickable so the fill and ripple
    // take the pill shape, and padding comes last so it sits inside the touch area. A chip that is
    // disabled but selected, say a locked answer, keeps alpha 1; only unselected disabled chips
    // fade to 0.5.
    Row(
        modifier = modifier
            .alpha(if (enabled || selected) 1f else 0.5f)
            .heightIn(min = 48.dp) // accessibility: >= 48dp touch
            .clip(BuldukShapes.pill)
            .background(if (selected) colors.primaryContainer else colors.surface)
            .then(
                if (!dashed) Modifier.border(1.dp, if (selected) colors.primary else colors.border, BuldukShapes.pill)
                else Modifier.drawBehind {
                    // The dash pattern is 6dp drawn then 4dp gap, converted to pixels inside the
                    // draw scope so it follows screen density.
                    val dashes = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
                    // A corner radius of half the height rounds the ends fully, so a 48px-tall
                    // chip gets 24px corners. The dashed outline is always muted and does not
                    // change colour with selection.
                    drawRoundRect(colors.muted, cornerRadius = CornerRadius(size.height / 2), style = Stroke(1.dp.toPx(), pathEffect = dashes))
                },
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // The plus icon marks multi-select options. Its null contentDescription leaves it out of
        // accessibility, so the text alone names the chip.
        if (multiSelect) {
            Icon(
                painter = painterResource(R.drawable.ic_plus),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (selected) colors.primary else colors.muted,
            )
        }
        // The text is limited to one line, so long options never make the chip taller.
        Text(
            text = text,
            style = BuldukType.chip,
            color = if (selected) colors.onPrimaryContainer else colors.text,
            maxLines = 1,
        )
    }
}

/**
 * Renders a ChipBlock: a horizontal LazyRow of the first group's options when a tap sends directly,
 * otherwise one labelled FlowRow per group.
 */
@Composable
fun ChipBlockView(
    block: ChatItem.ChipBlock,
    onTap: (groupIndex: Int, option: String) -> Unit,
    modifier: Modifier = Modifier,
    streaming: Boolean = false,
) {
    val colors = BuldukTheme.colors
    // Tap-to-send blocks show chips that are never drawn as selected. They are disabled while the
    // block is locked or a response is streaming.
    if (block.sendsOnTap) {
        LazyRow(
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Only groups[0] is shown, so such a block needs at least one group or this index
            // throws. onTap always receives group 0.
            items(block.groups[0].options) { option ->
                QuickReplyChip(
                    text = option,
                    onClick = { onTap(0, option) },
                    enabled = !block.locked && !streaming,
                )
            }
        }
    } else {
        // The streaming flag is not consulted in this branch; only locked disables the chips.
        Column(
            modifier = modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            block.groups.forEachIndexed { gi, group ->
                Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
                    // The label is optional; when present it is upper-cased through upperTr and
                    // drawn as a caption.
                    group.label?.let {
                        Text(text = upperTr(it), style = BuldukType.caption, color = colors.muted)
                    }
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        // The selected set is looked up by the group's index. orEmpty makes a
                        // group with no entry show nothing selected.
                        group.options.forEach { option ->
                            val selectedSet = block.selected[gi].orEmpty()
                            // The chip is enabled only while the block is unlocked. Selected chips
                            // stay opaque after locking, so the chosen answers remain visible.
                            QuickReplyChip(
                                text = option,
                                onClick = { onTap(gi, option) },
                                selected = option in selectedSet,
                                multiSelect = group.multiSelect,
                                enabled = !block.locked,
                            )
                        }
                    }
                }
            }
        }
    }
}
