package com.beldavio.app.ui.history

import com.beldavio.app.data.api.ConversationSummary
import com.beldavio.app.ui.TurkishLocale
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * The label for a conversation created [date], relative to [today]: the
 * [labels] today/yesterday strings for the last two days, otherwise
 * "d MMM[ yyyy]" (the year is added only when it differs from today's).
 * Pure (today + labels injected) so it's unit-testable without a clock.
 */
fun historyDate(date: LocalDate, today: LocalDate, labels: DateLabels): String = when {
    // Any date after today falls through to the day-month form.
    date == today -> labels.today
    date == today.minusDays(1) -> labels.yesterday
    else -> buildString {
        // monthValue is 1-based while the list is 0-based, so March (3) reads months[2]; fewer
        // than twelve names throws here.
        append(date.dayOfMonth).append(' ').append(labels.months[date.monthValue - 1])
        if (date.year != today.year) append(' ').append(date.year)
    }
}

/**
 * Parses a server timestamp into an [Instant], or null. Tries an offset-aware
 * parse first and falls back to a zoneless value read as UTC.
 */
fun parseServerTime(value: String): Instant? = runCatching {
    OffsetDateTime.parse(value).toInstant()
}.getOrElse {
    // Reached only when the offset-aware parse throws; a value neither parser accepts yields null
    // instead of throwing.
    runCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC) }.getOrNull()
}

/**
 * The [date] and [products] parts joined with U+00B7, skipping whichever part
 * is null — e.g. "Bugün · Saç maşını", or just "Bugün".
 */
fun historySubtitle(date: String?, products: String?): String =
    listOfNotNull(date, products).joinToString(" · ")

/**
 * The rows whose title contains [query] (case-insensitive, Turkish-locale),
 * trimming whitespace. A blank query keeps all.
 */
fun filterByTitle(rows: List<ConversationSummary>, query: String): List<ConversationSummary> {
    val q = query.trim().lowercase(TurkishLocale)
    // Null titles count as empty, so they never match a non-blank query.
    return if (q.isEmpty()) rows else rows.filter { (it.title ?: "").lowercase(TurkishLocale).contains(q) }
}
