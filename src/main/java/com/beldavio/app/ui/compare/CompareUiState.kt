/*
 * Defaults describe the starting state: loading, not failed, no comparison yet and not closed.
 */
package com.beldavio.app.ui.compare

import com.beldavio.app.data.api.Comparison

data class CompareUiState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val comparison: Comparison? = null,
    val closed: Boolean = false,
)
