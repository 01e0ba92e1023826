/*
 * Supplies the two top bars. BuldukTopBar is for pushed screens, with a back slot, a weighted
 * centred title and a trailing slot. BuldukMarkBar is for tabs, with the logo and title grouped
 * between two caller slots. Both are 56dp tall below the status-bar inset.
 */
package com.beldavio.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.beldavio.app.R
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** A pushed screen's bar: back, the centred title, and a trailing slot (a 48dp spacer by default). */
@Composable
fun BuldukTopBar(
    title: String,
    onBack: () -> Unit,
    trailing: @Composable () -> Unit = ComposableSingletonsTopBars.buttonSpacer,
) {
    // The back slot is 48dp and the default trailing is a 48dp spacer, so the weighted title gets
    // equal space on both sides and sits at the bar's centre.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconSlot(R.drawable.ic_arrow_left, stringResource(R.string.back), onBack)
        // Takes all remaining width and truncates with an ellipsis on one line, so long titles
        // never push the trailing slot off screen.
        Text(
            title,
            Modifier.weight(1f),
            color = BuldukTheme.colors.text,
            style = BuldukType.appBarTitle,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        trailing()
    }
}

/** A tab's bar: the brand mark and the tab's title between a leading and a trailing slot. */
@Composable
fun BuldukMarkBar(
    title: String,
    leading: @Composable () -> Unit = ComposableSingletonsTopBars.emptySlot,
    trailing: @Composable () -> Unit = ComposableSingletonsTopBars.emptySlot,
) {
    val colors = BuldukTheme.colors
    // Eight dp side padding here, against four in BuldukTopBar.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()
        // The logo and title are centred within the space between the slots, so they sit at the
        // bar's centre only when both slots are equally wide, as with ChatScreen's two IconSlots.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo is decorative; the title text carries the meaning.
            Icon(painterResource(R.drawable.ic_sparkles_logo), null, Modifier.size(22.dp), tint = colors.primary)
            Text(title, color = colors.text, style = BuldukType.logo, maxLines = 1)
        }
        trailing()
    }
}
