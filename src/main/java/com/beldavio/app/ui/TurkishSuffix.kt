package com.beldavio.app.ui

/**
 * Turkish vowel harmony + the buffer consonant, so a generated title reads "Şişli'de"
 * but "Bebek'te".
 */
object TurkishSuffix {

    private const val BACK = "aıou"
    private const val FRONT = "ei\u00f6\u00fc" // eiöü
    private const val HARD = "çfhkpsşt"

    // Digits read by name, so the suffix follows the spoken word: "7" → "yedi" → "-de".
    private val DIGITS = listOf(
        "s\u0131f\u0131r", "bir", "iki", "\u00fc\u00e7", "d\u00f6rt",
        "be\u015f", "alt\u0131", "yedi", "sekiz", "dokuz",
    )

    /** "Şişli" → "Şişli'de", "7" → "7'de". Returns [name] unchanged if it has no word to inflect. */
    fun locative(name: String): String {
        val spoken = spoken(name) ?: return name
        // A voiceless final sound hardens the buffer: "Bebek" ends in "k", so it gets "'te".
        val buffer = if (spoken.last() in HARD) "t" else "d"
        return "$name'$buffer${vowel(spoken)}"
    }

    /** "Şişli" → "Şişli'ye", "Kadıköy" → "Kadıköy'e". */
    fun dative(name: String): String {
        val spoken = spoken(name) ?: return name
        // The "y" buffer appears only after a vowel. "Şişli" gives "'ye", and a consonant ending
        // takes no buffer.
        val buffer = if (spoken.last() in BACK || spoken.last() in FRONT) "y" else ""
        return "$name'$buffer${vowel(spoken)}"
    }

    /** What's *said*: a trailing digit becomes its word, otherwise the letters. */
    private fun spoken(name: String): String? {
        // Turkish lowercasing turns "I" into the back vowel "ı" rather than "i", so the harmony
        // check sees the right vowel.
        val clean = name.trim().lowercase(TurkishLocale)
        val last = clean.lastOrNull() ?: return null
        // Only the final digit is spoken: "12" reads as "iki", giving "12'de".
        if (last.isDigit()) return DIGITS[last.digitToInt()]
        // Spaces and punctuation are dropped. A name with no letters yields null, so the caller
        // returns it unchanged.
        return clean.filter { it.isLetter() }.ifEmpty { null }
    }

    /** Last back/front vowel wins; none means front. */
    private fun vowel(spoken: String): String =
        if (spoken.lastOrNull { it in BACK || it in FRONT }.let { it != null && it in BACK }) "a" else "e"
}
