/*
 * Serializable singleton route used as a type-safe navigation destination.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
object CompareDest
