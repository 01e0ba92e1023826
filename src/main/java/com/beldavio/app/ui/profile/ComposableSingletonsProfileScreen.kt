/*
 * Holds a reusable top-bar composable: the shared mark bar titled with the profile tab string.
 */
package com.beldavio.app.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.beldavio.app.R
import com.beldavio.app.ui.components.BuldukMarkBar

/**
 * The leading slot gets an empty 48dp spacer rather than a button, so nothing is drawn or tappable
 * there.
 */
internal val BuldukMarkBarWithProfileTitle: @Composable () -> Unit = {
    BuldukMarkBar(
        title = stringResource(R.string.tab_profile),
        leading = { Spacer(Modifier.size(48.dp)) },
    )
}
