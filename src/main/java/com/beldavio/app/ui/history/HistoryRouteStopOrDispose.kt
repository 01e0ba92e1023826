package com.beldavio.app.ui.history

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * Result of the history screen's start/stop effect, run when it stops or leaves composition.
 */
class HistoryRouteStopOrDispose(
    private val scope: LifecycleStartStopEffectScope,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        // Nothing is released when the history screen stops or leaves composition.
    }
}
