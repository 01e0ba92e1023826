/*
 * Three outcomes: a Token carrying an ID token string, Cancelled, or Failed.
 */
package com.beldavio.app.ui.profile

sealed interface GoogleResult {
    data class Token(val idToken: String) : GoogleResult

    data object Cancelled : GoogleResult
    data object Failed : GoogleResult
}
