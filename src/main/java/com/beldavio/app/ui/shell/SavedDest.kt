/*
 * Serializable singleton without fields, told apart from others by type.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
object SavedDest
