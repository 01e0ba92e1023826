/*
 * Defines the app's text styles as fixed properties of a single object, each built by one call to
 * style that sets a size and, for some steps, a line height, weight or tracking. Kotlin
 * initializes the properties once, on first access to the object, so every reader shares the same
 * TextStyle instances.
 */
package com.beldavio.app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** The type scale in named steps. */
object BuldukType {
    val greeting: TextStyle = style(size = 30, lineHeight = 1.15f)
    val redirectTitle = style(size = 26)
    val stateTitle = style(size = 24)
    val detailTitle: TextStyle = style(size = 21, lineHeight = 1.2f)
    val logo = style(size = 20)

    /** TopAppBar titles and emphasized mid-size text. */
    val appBarTitle: TextStyle = style(size = 18, weight = FontWeight.Bold)
    /**
     * price and offerPrice are both ExtraBold and differ only in size, 18 against 15.
     */
    val price: TextStyle = style(size = 18, weight = FontWeight.ExtraBold)
    val offerPrice: TextStyle = style(size = 15, weight = FontWeight.ExtraBold)

    val body = style(size = 15, lineHeight = 1.45f)
    val bodyLoose = style(size = 15, lineHeight = 1.5f)
    val cardTitle = style(size = 14, lineHeight = 1.3f)
    val gridTitle = style(size = 13, lineHeight = 1.3f)
    val gridPrice: TextStyle = style(size = 14, weight = FontWeight.ExtraBold)

    /**
     * text14 and button share size 14 and differ only in the Bold weight.
     */
    val text14 = style(size = 14)
    val button: TextStyle = style(size = 14, weight = FontWeight.Bold)
    val stateBody = style(size = 14, lineHeight = 1.5f)
    val chip: TextStyle = style(size = 13, weight = FontWeight.SemiBold)
    val label13 = style(size = 13)
    val small = style(size = 12)
    val smallLoose = style(size = 12, lineHeight = 1.45f)
    val caption = style(size = 11)
    val captionLoose = style(size = 11, lineHeight = 1.4f)
    /**
     * overline and sectionLabel share size 11 and differ only in tracking, 0.8 against 1.2.
     */
    val overline: TextStyle = style(size = 11, tracking = 0.8f)
    val sectionLabel: TextStyle = style(size = 11, tracking = 1.2f)

    val sheetTitle: TextStyle = style(size = 23)
    val profileName = style(size = 17)
    val settingLabel: TextStyle = style(size = 14, weight = FontWeight.SemiBold)
    val legal: TextStyle = style(size = 10, lineHeight = 1.4f)

    val brand = style(size = 11, tracking = 0.4f)

    /**
     * badge and nav share size 10 with legal and differ from each other only in weight.
     */
    val badge: TextStyle = style(size = 10, weight = FontWeight.Bold)
    val nav: TextStyle = style(size = 10, weight = FontWeight.Medium)
}
