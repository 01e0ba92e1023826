/*
 * Serializable singleton route object that serves as another navigation destination.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
object HistoryDest
