/*
 * Each public composable here wraps its content in the private Bubble container, which caps the
 * width at 326 dp, clips to the given shape, fills the background and pads the content. Colors
 * come from BuldukTheme.colors and shapes from BuldukShapes. User bubbles use the primary color
 * with the user shape, while assistant, typing and error bubbles share the raised color and the
 * assistant shape. TypingBubble drives its dots from a single infinite transition, and InlineError
 * stacks a message above a retry action.
 */
package com.beldavio.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.beldavio.app.R
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** Chat bubbles for user and assistant messages, the typing indicator and inline errors. */

@Composable
private fun Bubble(
    color: Color,
    shape: Shape,
    content: @Composable () -> Unit,
) {
    // Clip runs before background so the fill follows the rounded shape, and padding comes last so
    // it sits inside the filled area. The widthIn limit lets short messages shrink to fit their
    // text.
    Box(
        modifier = Modifier
            .widthIn(max = 326.dp)
            .clip(shape)
            .background(color)
            .padding(16.dp, 13.dp),
    ) { content() }
}

@Composable
fun UserBubble(text: String) {
    val colors = BuldukTheme.colors
    Bubble(color = colors.primary, shape = BuldukShapes.userBubble) {
        Text(text = text, color = colors.onPrimary, style = BuldukType.body)
    }
}

@Composable
fun AssistantBubble(text: String) {
    val colors = BuldukTheme.colors
    Bubble(color = colors.raised, shape = BuldukShapes.assistantBubble) {
        Text(text = text, color = colors.text, style = BuldukType.body)
    }
}

@Composable
fun TypingBubble() {
    val colors = BuldukTheme.colors
    // This one transition is created outside the content lambda and shared by all three dots, and
    // each dot registers its own float animation on it.
    val transition = rememberInfiniteTransition(label = "typing")
    Bubble(color = colors.raised, shape = BuldukShapes.assistantBubble) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            repeat(3) { index ->
                val alpha by transition.animateFloat(
                    initialValue = 0.3f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(600, delayMillis = index * 150),
                        repeatMode = RepeatMode.Reverse,
                    ),
                    label = "dot$index",
                )
                // Alpha is applied before clip and background, so the whole 7 dp circle fades
                // together.
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .alpha(alpha)
                        .clip(CircleShape)
                        .background(colors.muted),
                )
            }
        }
    }
}

@Composable
fun InlineError(message: String, onRetry: () -> Unit) {
    val colors = BuldukTheme.colors
    Bubble(color = colors.raised, shape = BuldukShapes.assistantBubble) {
        Column {
            Text(text = message, color = colors.error, style = BuldukType.body)
            // The retry label comes from string resources, and onRetry is passed through
            // unchanged.
            TextAction(
                text = stringResource(R.string.retry),
                onClick = onRetry,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
