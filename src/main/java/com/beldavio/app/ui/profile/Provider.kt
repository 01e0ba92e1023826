package com.beldavio.app.ui.profile

/** The `/me` sign-in providers the screen labels, with OTHER for the rest. */
internal enum class Provider { GOOGLE, APPLE, EMAIL, OTHER }
