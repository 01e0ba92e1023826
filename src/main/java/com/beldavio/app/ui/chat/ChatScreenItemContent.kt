/*
 * Draws one chat list entry: invoke looks up the ChatItem at the given index and picks a layout
 * for its kind. User text sits at the end of the row, while assistant text and errors sit at the
 * start; chip blocks get their own view, and product carousels scroll sideways. The list,
 * callbacks, UI state, saved map and compared list are held in the class and read on each call.
 * Chip and carousel handlers are cached with remember so recomposition can reuse them.
 */
package com.beldavio.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.beldavio.app.ui.components.AssistantBubble
import com.beldavio.app.ui.components.ChipBlockView
import com.beldavio.app.ui.components.InlineError
import com.beldavio.app.ui.components.UserBubble

internal class ChatScreenItemContent(
    private val items: List<ChatItem>,
    private val actions: ChatActions,
    private val state: ChatUiState,
    private val saved: Map<String, Boolean>,
    private val compared: List<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an out-of-range index makes List.get throw.
        when (val item = items[index]) {
            is ChatItem.UserText -> {
                // fillMaxWidth stretches the row across the screen so Arrangement.End can push the
                // bubble to the right edge. Assistant and error rows leave it out and stay at the
                // start.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    UserBubble(item.text)
                }
            }

            is ChatItem.AssistantText -> {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    AssistantBubble(text = item.text)
                }
            }

            is ChatItem.ChipBlock -> {
                // Keyed on actions and item, so a new handler is built only when either of them
                // changes.
                val handler = remember(actions, item) { ChipTapHandler(actions, item) }
                ChipBlockView(
                    block = item,
                    onTap = handler,
                    streaming = state.streaming,
                )
            }

            is ChatItem.ProductCarousel -> {
                // Because saved and compared are keys, the carousel content is rebuilt when the
                // saved map or the comparison list changes.
                val handler = remember(item, saved, actions, compared) {
                    ProductCarouselContent(item, saved, actions, compared)
                }
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = handler,
                )
            }

            is ChatItem.ErrorItem -> {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    InlineError(
                        message = stringResource(errorRes(item.code)),
                        onRetry = actions.onRetry,
                    )
                }
            }
        }
    }
}
