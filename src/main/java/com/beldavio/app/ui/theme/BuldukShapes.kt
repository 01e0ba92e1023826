package com.beldavio.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** The shape scale shared by every theme. */
object BuldukShapes {
    val r10 = RoundedCornerShape(10.dp)
    val r12 = RoundedCornerShape(12.dp)
    val r16 = RoundedCornerShape(16.dp)
    val r20 = RoundedCornerShape(20.dp)
    /**
     * A value of 50 is a percent, so the ends stay fully round at any height.
     */
    val pill = RoundedCornerShape(50)

    /** Bottom sheets — rounded top, flat bottom edge. */
    val sheetTop = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

    /** Chat bubbles — one tighter corner on the sender's side. */
    val userBubble = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomStart = 18.dp, bottomEnd = 6.dp)
    /**
     * Mirrors userBubble. Start and end follow layout direction, so both bubbles flip in
     * right-to-left layouts.
     */
    val assistantBubble = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomStart = 6.dp, bottomEnd = 18.dp)
}
