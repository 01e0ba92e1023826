/*
 * Tests the history screen's pure helpers, with 1 March 2026 as today and Turkish labels. It
 * covers day labels relative to today, title filtering under Turkish case rules, and parsing of
 * server times.
 */
package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class HistoryRulesTest {
    private val labels = DateLabels("Bugün", "Dün", listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"))
    private val today = LocalDate.of(2026, 3, 1)

    @Test
    fun historyDateNamesTheDayAndAddsOnlyAnotherYear() {
        // The day before today gets the Dün label.
        assertEquals("Dün", historyDate(LocalDate.of(2026, 2, 28), today, labels))
        assertEquals("27 Şubat", historyDate(LocalDate.of(2026, 2, 27), today, labels))
        // Only a date in another year, here 2025, gets the year appended.
        assertEquals("31 Aralık 2025", historyDate(LocalDate.of(2025, 12, 31), today, labels))
        // A later date in the same year gets the plain day and month, not Bugün.
        assertEquals("2 Mart", historyDate(LocalDate.of(2026, 3, 2), today, labels))
    }

    @Test
    fun filterByTitleUsesTurkishCaseAndSkipsUntitled() {
        val rows = listOf(
            ConversationSummary("1", "İzmir'de kahve", "2026-03-01T10:00:00Z"),
            ConversationSummary("2", "Iğdır kayısısı", "2026-03-01T10:00:00Z"),
            ConversationSummary("3", null, "2026-03-01T10:00:00Z"),
        )
        // The query is trimmed and matched with Turkish case rules, so izmir finds İzmir and IĞDIR
        // finds Iğdır.
        assertEquals(listOf("1"), filterByTitle(rows, " izmir ").map { it.id })
        assertEquals(listOf("2"), filterByTitle(rows, "IĞDIR").map { it.id })
        // A blank query returns every row, the untitled one included.
        assertEquals(rows, filterByTitle(rows, "  "))
    }

    @Test
    fun serverTimesWithoutAnOffsetReadAsUtc() {
        assertEquals(parseServerTime("2026-03-01T10:00:00Z"), parseServerTime("2026-03-01T10:00:00"))
        // Text that does not parse as a time gives null.
        assertEquals(null, parseServerTime("yesterday"))
    }
}
