package com.beldavio.app.ui.profile

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

// Nothing is released when the route stops or leaves composition.
private class ProfileRouteStopOrDispose(
  private val scope: LifecycleStartStopEffectScope,
) : LifecycleStopOrDisposeEffectResult {
  /**
   * Called both when the lifecycle stops and when the effect leaves composition.
   */
  override fun runStopOrDisposeEffect() {
  }
}
