/*
 * Holds the access and refresh token pair, and converts the API's TokenOut into it.
 */
package com.beldavio.app.data.auth

import com.beldavio.app.data.api.TokenOut

data class Tokens(val access: String, val refresh: String)

fun TokenOut.toTokens(): Tokens = Tokens(accessToken, refreshToken)
