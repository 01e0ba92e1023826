/*
 * Serializable singleton without fields, identified only by its type.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
object PurchasesDest
