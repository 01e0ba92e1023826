/*
 * Plain JUnit checks of pure helpers behind the product, buy and purchase screens. They cover
 * web-URL filtering, Turkish case suffixes, Turkish number formatting for money and ratings, and
 * the purchase status and date subtitle.
 */
package com.beldavio.app.ui

import com.beldavio.app.ui.product.isWebUrl
import com.beldavio.app.ui.purchases.PurchaseStatus
import com.beldavio.app.ui.purchases.purchaseStatus
import com.beldavio.app.ui.purchases.purchaseSubtitle
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The formatting and safety rules under product, buy and purchase screens. */
class UiRulesTest {
    @Test
    fun onlyHttpUrlsWithAHostOpen() {
        assertTrue(isWebUrl("https://store.example/p/1"))
        // The scheme's case is ignored; below, other schemes, an empty host and an unparsable URL
        // are all refused.
        assertTrue(isWebUrl("HTTP://127.0.0.1:8765/go/p1"))
        assertFalse(isWebUrl("javascript:alert(1)"))
        assertFalse(isWebUrl("intent://scan#Intent;end"))
        assertFalse(isWebUrl("https:///no-host"))
        assertFalse(isWebUrl("ht tp://bad"))
    }

    @Test
    fun turkishSuffixesFollowVowelHarmonyAndTheSpokenEnd() {
        // The suffix follows the last vowel and hardens d to t after a voiceless end such as k or
        // ş, always after an apostrophe.
        assertEquals("Bebek'te", TurkishSuffix.locative("Bebek"))
        assertEquals("Şişli'de", TurkishSuffix.locative("Şişli"))
        assertEquals("Kadıköy'e", TurkishSuffix.dative("Kadıköy"))
        assertEquals("IKEA'ya", TurkishSuffix.dative("IKEA"))
        // A trailing digit is read as its spoken word, so 7, said yedi, ends in a front vowel and
        // takes 'ye.
        assertEquals("Mağaza 7'ye", TurkishSuffix.dative("Mağaza 7"))
        assertEquals("Koçtaş'ta", TurkishSuffix.locative("Koçtaş"))
        // With no letter or digit to go on, the name comes back unchanged.
        assertEquals("!!", TurkishSuffix.dative("!!"))
    }

    @Test
    fun moneyAndRatingUseTurkishNumbers() {
        // A dot groups thousands and a comma comes before exactly two decimals.
        assertEquals("1.184,82 TL", Money.format(1184.82))
        assertEquals("5,00 TL", Money.format(5.0))
        assertEquals("4,0", formatRating(4.0, null))
        // The rating is rounded to one decimal (4.75 becomes 4,8), and the review count follows a
        // middle dot only when it is given.
        assertEquals("4,8 · 328", formatRating(4.75, 328))
    }

    @Test
    fun purchaseStatusAndSubtitle() {
        assertEquals(PurchaseStatus.APPROVED, purchaseStatus("approved"))
        // An unlisted status such as shipped reads as pending.
        assertEquals(PurchaseStatus.PENDING, purchaseStatus("shipped"))
        val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
        // Late evening UTC is already the next day in Istanbul.
        assertEquals("Trendyol · 1 Ocak 2026", purchaseSubtitle("Trendyol", "2025-12-31T22:30:00Z", months, ZoneId.of("Europe/Istanbul")))
        // A time that does not parse drops the date and leaves only the store.
        assertEquals("Trendyol", purchaseSubtitle("Trendyol", "dün", months, ZoneId.of("Europe/Istanbul")))
    }
}
