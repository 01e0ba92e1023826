/*
 * Compose pieces for a compare feature: two round toggles that mark one item for comparison, and a
 * bar that counts the picked items. They hold no state of their own. The caller passes in the
 * selected flag or the count and gets taps back through the callbacks. Both toggles take their
 * spoken label from compareLabel, and the bar allows comparing only once two items are picked.
 */
package com.beldavio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.beldavio.app.R
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import com.beldavio.app.ui.theme.softShadow

/**
 * The label names what a tap will do: remove when the item is selected, add when it is not. Both
 * toggle variants use it, so their wording stays the same.
 */
@Composable
fun compareLabel(selected: Boolean): String =
    stringResource(if (selected) R.string.compare_remove else R.string.compare_add)

// Compare toggle: 48dp circle, surface/primary fill, ic_compare glyph.
@Composable
fun CompareButton(selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = BuldukTheme.colors
    // Selected swaps to a primary fill with an onPrimary glyph so the icon keeps contrast.
    // Unselected uses a surface fill with a primary glyph.
    val fill = if (selected) colors.primary else colors.surface
    val ink = if (selected) colors.onPrimary else colors.primary
    // Clip comes before background and clickable, so the fill and the touch ripple stay inside the
    // circle. When selected, the border color matches the fill, so the ring blends in.
    Box(
        modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(fill)
            .border(1.dp, if (selected) colors.primary else colors.border, CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The Box has no text, so this contentDescription is the button's only accessible label.
        // The 20dp icon sits centered in the 48dp touch target.
        Icon(
            painterResource(R.drawable.ic_compare),
            contentDescription = compareLabel(selected),
            modifier = Modifier.size(20.dp),
            tint = ink,
        )
    }
}

// Compare toggle for use over photos, drawn as a media icon button.
@Composable
fun MediaCompareButton(selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = BuldukTheme.colors
    // Unselected, it uses the media colors meant for photos. Selected, it switches to the same
    // primary pair as CompareButton.
    MediaIconButton(
        R.drawable.ic_compare,
        compareLabel(selected),
        onClick,
        modifier,
        tint = if (selected) colors.onPrimary else colors.onMedia,
        bg = if (selected) colors.primary else colors.mediaButton,
    )
}

// Compare bar: selection count with clear and compare actions; comparing needs at least two items.
@Composable
fun CompareBar(count: Int, onClear: () -> Unit, onCompare: () -> Unit, modifier: Modifier = Modifier) {
    val colors = BuldukTheme.colors
    // Padding comes last, so it insets the content inside the border. The end inset is smaller
    // because the action buttons sit at that edge.
    Row(
        modifier
            .fillMaxWidth()
            .softShadow(BuldukShapes.r20)
            .clip(BuldukShapes.r20)
            .background(colors.surface)
            .border(1.dp, colors.border, BuldukShapes.r20)
            .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        // For example, a count of 0 or 1 shows the pick-one-more prompt. A count of 3 picks the
        // plural form for 3 and also passes 3 as the format argument.
        val label =
            if (count < 2) stringResource(R.string.compare_pick_one_more)
            else pluralStringResource(R.plurals.compare_selected, count, count)
        // weight(1f) gives the label the leftover width and pushes the actions to the end. One
        // line with an ellipsis keeps long text from making the bar taller.
        Text(
            label,
            Modifier.weight(1f),
            color = colors.text,
            style = BuldukType.label13.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        TextAction(stringResource(R.string.compare_clear), onClear)
        // This uses the same threshold as the label, so a count of 1 shows the prompt next to a
        // disabled button.
        PrimaryButton(
            stringResource(R.string.compare_title),
            onCompare,
            enabled = count >= 2,
        )
    }
}
