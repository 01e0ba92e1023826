package com.beldavio.app.ui.profile

import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.PreferenceOptions
import com.beldavio.app.ui.chat.Notice

/**
 * The defaults are the state before the first load: loading, nothing known yet, no sheet or dialog
 * open, nothing in flight.
 */
data class ProfileUiState(
  /** A load is in flight. */
  val loading: Boolean = true,
  /** The last load failed. */
  val failed: Boolean = false,
  /** The signed-in user, or null before it is known. */
  val me: Me? = null,
  /** The offered brands and sizes vocabulary. */
  val options: PreferenceOptions? = null,
  /** The open preference sheet, or null. */
  val sheet: ProfileSheet? = null,
  /** The delete-account confirmation is showing. */
  val confirmingDelete: Boolean = false,
  /** A save or the deletion is in flight. */
  val working: Boolean = false,
  val notice: Notice? = null,
)
