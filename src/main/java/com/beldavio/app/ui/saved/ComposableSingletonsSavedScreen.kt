/*
 * Keeps the saved screen's top bar as object-held composable lambdas, so each is created once and
 * reused; topBar passes trailingSpacer into the bar's trailing slot.
 */
package com.beldavio.app.ui.saved

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.beldavio.app.R
import com.beldavio.app.ui.components.BuldukMarkBar

internal object ComposableSingletonsSavedScreen {
  /**
   * Empty 48 dp box filling the trailing slot where no action is shown.
   */
  @JvmField
  val trailingSpacer: @Composable () -> Unit = {
    Spacer(Modifier.size(48.dp))
  }

  /**
   * The title is resolved from resources during composition.
   */
  @JvmField
  val topBar: @Composable () -> Unit = {
    BuldukMarkBar(title = stringResource(R.string.tab_saved), trailing = trailingSpacer)
  }
}
