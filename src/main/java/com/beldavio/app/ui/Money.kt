/*
 * Formats amounts as Turkish lira text through the shared TurkishLocale number format, always with
 * two decimals.
 */
package com.beldavio.app.ui

import java.text.NumberFormat

/** "1.184,82 TL" (dot thousands, comma decimals). */
object Money {
    fun format(amount: Double): String {
        val nf = NumberFormat.getNumberInstance(TurkishLocale).apply {
            // Equal minimum and maximum fix two decimals, so 1184.8 becomes "1.184,80 TL".
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
        return "${nf.format(amount)} TL"
    }
}
