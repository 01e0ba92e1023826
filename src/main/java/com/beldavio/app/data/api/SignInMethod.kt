/*
 * Serializable provider string paired with an optional email.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.Serializable

/**
 * Email defaults to null, so decoded input may omit it.
 */
@Serializable
data class SignInMethod(val provider: String, val email: String? = null)
