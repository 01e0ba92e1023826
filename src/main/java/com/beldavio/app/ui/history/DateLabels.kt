package com.beldavio.app.ui.history

/**
 * The locale-dependent strings [historyDate] needs: the two relative-day labels
 * plus the twelve month names (index 0 = January). Supplying them as a value
 * keeps the formatter a pure function.
 */
data class DateLabels(
    val today: String,
    val yesterday: String,
    val months: List<String>,
)
