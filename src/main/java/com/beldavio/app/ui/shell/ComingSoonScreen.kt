/*
 * Shows a placeholder for a destination that has no content yet, using the shared SystemState
 * layout with a fixed sparkles icon and body text; only the title varies per caller.
 */
package com.beldavio.app.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.beldavio.app.R
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.theme.BuldukTheme

@Composable
fun ComingSoonScreen(titleRes: Int) {
    // Background comes before status bar padding, so the canvas color also fills the area behind
    // the status bar.
    SystemState(
        icon = R.drawable.ic_sparkles_logo,
        title = stringResource(titleRes),
        body = stringResource(R.string.coming_soon_body),
        modifier = Modifier
            .background(BuldukTheme.colors.canvas)
            .statusBarsPadding()
    )
}
