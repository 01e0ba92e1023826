package com.beldavio.app.ui.profile

/** Süreçte yaşanabilecek hatalar. */
enum class SignInError { INVALID_EMAIL, WAIT, WRONG_CODE, GOOGLE_FAILED, NETWORK }
