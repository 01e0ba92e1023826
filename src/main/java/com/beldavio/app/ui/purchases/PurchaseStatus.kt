package com.beldavio.app.ui.purchases

// Status of a purchase as reported by the server.
enum class PurchaseStatus { PENDING, APPROVED, CANCELLED }
