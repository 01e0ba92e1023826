/*
 * Holds one content lambda per unfinished tab, each showing ComingSoonScreen with that tab's title
 * string, in the receiver-and-entry shape a navigation composable destination expects.
 */
package com.beldavio.app.ui.shell

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.beldavio.app.R

/** Static composable lambdas for the coming-soon destinations. */
object ComposableSingletonsBuldukNavHost {
  /**
   * The back stack entry is ignored because the placeholder takes no arguments.
   */
  internal val savedTab:
      @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
    { ComingSoonScreen(R.string.tab_saved) }

  /**
   * Differs from the other lambdas only in the title resource.
   */
  internal val purchasesTab:
      @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
    { ComingSoonScreen(R.string.tab_purchases) }

  internal val profileTab:
      @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
    { ComingSoonScreen(R.string.tab_profile) }
}
