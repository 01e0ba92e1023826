package com.beldavio.app.ui.profile

/** Which preference sheet is open. */
enum class ProfileSheet { SIZES, BRANDS, STORES, SIGN_IN }
