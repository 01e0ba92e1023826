package com.beldavio.app.ui

import java.text.NumberFormat
import java.util.Locale

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Turkish (tr-TR) — dotted/dotless i correct. Apply user-facing uppercasing with this. */
val TurkishLocale: Locale = Locale.forLanguageTag("tr-TR")

/**
 * Without the Turkish locale, "i" would uppercase to "I" instead of "İ".
 */
fun upperTr(text: String): String = text.uppercase(TurkishLocale)

/** "4,8 · 328" — Turkish decimal comma, rating · review count. */
fun formatRating(rating: Double, reviews: Int?): String {
    // Exactly one fraction digit, so 4.0 shows as "4,0", not "4".
    val nf = NumberFormat.getNumberInstance(TurkishLocale).apply {
        minimumFractionDigits = 1
        maximumFractionDigits = 1
    }
    // With null reviews the separator is omitted too, giving just "4,8".
    return "${nf.format(rating)}${reviews?.let { " · $it" } ?: ""}"
}

/** A fact line from a spec map: primitives [plus simple arrays] joined by " · ". Objects/empties skipped. */
fun attributesLine(attributes: JsonObject): String? {
    // JsonNull and blank strings are dropped. Arrays keep only their primitive items.
    val parts = attributes.values.mapNotNull { el ->
        when (el) {
            is JsonPrimitive -> el.contentOrNull?.takeIf { it.isNotBlank() }
            is JsonArray -> el.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                .takeIf { it.isNotEmpty() }?.joinToString(", ")
            else -> null
        }
    }
    // Returns null, not "", when nothing usable remains.
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}
