package com.beldavio.app.ui.profile

/**
 * Both fields are nullable, so readers must handle a missing title or provider.
 */
data class AccountLine(
    val title: String?,
    val provider: Provider?,
)
