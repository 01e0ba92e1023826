package com.beldavio.app.ui.purchases

import com.beldavio.app.ui.history.parseServerTime

import java.time.ZoneId

// Only "approved" and "cancelled" map to their own status; pending and any unknown
// value read as pending.
fun purchaseStatus(raw: String): PurchaseStatus = when (raw) {
  "approved" -> PurchaseStatus.APPROVED
  "cancelled" -> PurchaseStatus.CANCELLED
  else -> PurchaseStatus.PENDING
}

// Appends the purchase date to the store name; falls back to the bare store name when
// purchasedAt can't be parsed. ZoneId is injected so the function stays deterministic.
fun purchaseSubtitle(
  store: String,
  purchasedAt: String,
  months: List<String>,
  zone: ZoneId,
): String {
  val instant = parseServerTime(purchasedAt) ?: return store
  val date = instant.atZone(zone).toLocalDate()
  // months needs twelve entries, January first: monthValue 3 reads months[2], and a shorter list
  // throws IndexOutOfBoundsException.
  return "$store · ${date.dayOfMonth} ${months[date.monthValue - 1]} ${date.year}"
}
