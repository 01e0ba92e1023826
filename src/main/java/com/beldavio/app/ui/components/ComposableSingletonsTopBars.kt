package com.beldavio.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the top bars: a 48dp placeholder and an empty slot.
internal object ComposableSingletonsTopBars {
  /**
   * Empty 48dp spacer that keeps the footprint of a 48dp button.
   */
  internal val buttonSpacer: @Composable () -> Unit = {
    Spacer(Modifier.size(48.dp))
  }
  /**
   * Draws nothing.
   */
  internal val emptySlot: @Composable () -> Unit = {}
}
