package com.beldavio.app.data.auth

import com.beldavio.app.data.api.TokenOut

/**
 * Converts the API response into the pair the stores hold.
 */
fun TokenOut.toTokens(): Tokens = Tokens(accessToken, refreshToken)
