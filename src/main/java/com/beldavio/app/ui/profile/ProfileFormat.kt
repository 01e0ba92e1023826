package com.beldavio.app.ui.profile

import com.beldavio.app.data.api.FavoriteBrands
import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.SignInMethod
import com.beldavio.app.data.api.Sizes

// The pure formatting and selection rules of the Profile screen — no Android
// types, no state.

/** What the account card shows: who is signed in and how. */
internal data class AccountLine(val email: String?, val provider: Provider?)

/**
 * Anonymous users get neither email nor provider. The provider comes from the first sign-in method
 * only, and no methods or an unknown name gives OTHER.
 */
internal fun accountLine(me: Me): AccountLine {
    if (me.anonymous) return AccountLine(null, null)
    val method: SignInMethod? = me.signInMethods.firstOrNull()
    val provider = when (method?.provider) {
        "apple" -> Provider.APPLE
        "google" -> Provider.GOOGLE
        "email" -> Provider.EMAIL
        else -> Provider.OTHER
    }
    /**
     * The email is the first non-null one across all methods, so it may come from a different
     * method than the provider.
     */
    val email = me.signInMethods.firstNotNullOfOrNull { it.email }
    return AccountLine(email = email, provider = provider)
}

/**
 * Null or blank sizes are dropped, and chips always come in tops, bottoms, shoes order.
 */
internal fun sizeChips(sizes: Sizes): List<Pair<SizeSlot, String>> = listOfNotNull(
    sizes.tops?.takeIf { it.isNotBlank() }?.let { SizeSlot.TOPS to it },
    sizes.bottoms?.takeIf { it.isNotBlank() }?.let { SizeSlot.BOTTOMS to it },
    sizes.shoes?.takeIf { it.isNotBlank() }?.let { SizeSlot.SHOES to it },
)

/**
 * Duplicates across both lists count once (case-sensitive). For example A, B, C, D gives "A, B
 * +2"; both lists empty gives null.
 */
internal fun brandsSummary(brands: FavoriteBrands): String? {
    val all = (brands.fashion + brands.electronics).distinct()
    if (all.isEmpty()) return null
    val head = all.take(2).joinToString(", ")
    return if (all.size > 2) "$head +${all.size - 2}" else head
}

/** Toggles [value] in or out of [selected], or returns [selected] unchanged when
 *  the cap would be exceeded. Choices the server no longer offers stay selected,
 *  after the offered ones. */
internal fun toggleChoice(
    selected: List<String>,
    value: String,
    offered: List<String>,
    max: Int,
): List<String> {
    // Matching is case-insensitive, so tapping "nike" removes a saved "Nike".
    val next = if (selected.any { it.equals(value, ignoreCase = true) }) {
        selected.filterNot { it.equals(value, ignoreCase = true) }
    } else {
        selected + value
    }
    // With max 10 and ten selected, an eleventh tap returns the list unchanged.
    if (next.size > max) return selected
    // Keep the server's casing and order for what it still offers...
    val kept = offered.filter { o -> next.any { it.equals(o, ignoreCase = true) } }
    // ...then, in their order, any selected choice that is no longer offered.
    val legacy = next.filterNot { n -> offered.any { it.equals(n, ignoreCase = true) } }
    return kept + legacy
}

/** The offered choices, preceded by any [saved] value that is no longer offered,
 *  so that choice stays visible and deselectable. */
internal fun choicesWith(offered: List<String>, saved: List<String>): List<String> =
    saved.filterNot { s -> offered.any { it.equals(s, ignoreCase = true) } } + offered

/** Size slots are single-select pickers; tapping the saved value again clears it. */
internal fun toggleSize(current: String, value: String): String =
    if (current == value) "" else value

/** The maximum number of favorite stores. */
internal const val MaxStores = 10

/** The maximum number of favorite brands. */
internal const val MaxBrands = 20
