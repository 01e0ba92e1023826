package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

// Type-safe navigation destinations. Each routable screen has a distinct @Serializable route.
@Serializable
object ChatDest
