/*
 * Serializable singleton without fields, so only its type carries meaning.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
object ProfileDest
