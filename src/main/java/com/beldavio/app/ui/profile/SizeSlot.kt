/*
 * Declares a closed set of three constants: TOPS, BOTTOMS and SHOES.
 */
package com.beldavio.app.ui.profile

enum class SizeSlot { TOPS, BOTTOMS, SHOES }
