/*
 * Fixed set of four tabs, each pairing a label string resource with an icon drawable and a
 * selected-state icon drawable.
 */
package com.beldavio.app.ui.shell

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.beldavio.app.R

/**
 * Declaration order sets each tab's ordinal and its position in entries.
 */
enum class Tab(@StringRes val label: Int, @DrawableRes val icon: Int, @DrawableRes val selectedIcon: Int) {
    CHAT(R.string.tab_chat, R.drawable.ic_message_circle, R.drawable.ic_message_circle_filled),
    SAVED(R.string.tab_saved, R.drawable.ic_heart, R.drawable.ic_heart_filled),
    PURCHASES(R.string.tab_purchases, R.drawable.ic_shopping_bag, R.drawable.ic_shopping_bag_filled),
    PROFILE(R.string.tab_profile, R.drawable.ic_user, R.drawable.ic_user_filled),
}
