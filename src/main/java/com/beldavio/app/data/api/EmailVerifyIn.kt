/*
 * Serializable body that pairs an email address with its verification code.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class EmailVerifyIn(
    val email: String,
    val code: String,
)
