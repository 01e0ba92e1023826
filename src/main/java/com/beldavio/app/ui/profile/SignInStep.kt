package com.beldavio.app.ui.profile

/** Girişin şu anki adımı. */
enum class SignInStep { CHOOSE, EMAIL, CODE }
