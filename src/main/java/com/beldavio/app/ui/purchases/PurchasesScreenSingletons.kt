package com.beldavio.app.ui.purchases

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.beldavio.app.R
import com.beldavio.app.ui.components.BuldukMarkBar

// Constant composable lambdas of the Purchases screen, kept as shared singletons.
internal object PurchasesScreenSingletons {
  // Brand bar titled with the Purchases tab name; the first parameter keeps its default.
  val topBarLambda: @Composable () -> Unit =
    { BuldukMarkBar(title = stringResource(R.string.tab_purchases), trailing = spacerLambda) }

  /**
   * The single list item: StoreResponsibility with 2dp bottom padding. Held as a val, so every
   * composition reuses the same lambda instance.
   */
  val itemLambda: @Composable LazyItemScope.() -> Unit = {
    StoreResponsibility(Modifier.padding(bottom = 2.dp))
  }

  // Fixed-size placeholder in the bar's trailing slot.
  val spacerLambda: @Composable () -> Unit = { Spacer(Modifier.size(48.dp)) }
}
