/*
 * Sign-in screen state; defaults start at CHOOSE with empty email and code and no error.
 */
package com.beldavio.app.ui.profile

data class SignInUiState(
    val step: SignInStep = SignInStep.CHOOSE,
    val email: String = "",
    val code: String = "",
    val working: Boolean = false,
    val error: SignInError? = null,
    val resendIn: Int = 0,
    val done: Boolean = false,
)
