package com.beldavio.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.data.chat.ChatRepository
import com.beldavio.app.data.chat.ReplyInProgressException
import com.beldavio.app.data.chat.StreamDroppedException
import com.beldavio.app.data.history.HistoryRepository
import com.beldavio.app.data.products.ProductRepository
import com.beldavio.app.data.products.isSaved
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Owns the conversation's UI state and everything that mutates it.
 *
 * It does not own saves or the compare selection — those live in
 * [ProductRepository], and a card's save button has to look the same from
 * wherever it is rendered. The viewmodel exposes them and delegates.
 */
class ChatViewModel(
    private val chat: ChatRepository,
    private val products: ProductRepository,
    private val history: HistoryRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /** Re-exposed rather than re-backed: there must be exactly one save map, and
     *  it lives in the repository, because the same ProductCard can be on screen
     *  in a carousel and in compare at once. */
    val saved: StateFlow<Map<String, Boolean>> = products.savedOverrides

    val compared: StateFlow<List<ProductCard>> = products.compareSelection.cards

    private var turn: Job? = null

    // ---- composer -----------------------------------------------------------

    fun onInputChange(text: String) {
        _state.update { it.copy(input = text) }
    }

    /** Typed text and a tapped marker travel the exact same channel: the input
     *  text when there is any, otherwise the pending chip selection. */
    fun onSend() {
        val s = _state.value
        if (!s.canSend) return
        // Input is trimmed first. Blank input falls back to the chip selection, and with neither,
        // nothing is sent.
        val text = s.input.trim().ifEmpty {
            s.pendingChips?.let(ChipSelection::message)
        } ?: return
        send(text)
    }

    fun send(text: String) {
        // A send during streaming is dropped because turn holds only one job.
        if (_state.value.streaming || text.isBlank()) return
        _state.update { ChatReducer.userSent(it, text) }
        runTurn(text)
    }

    /** A tap on a chip. Locked blocks ignore it; blocks that send on tap send the
     *  option at once, the others only record the selection. */
    fun onChipTapped(itemId: Long, groupIndex: Int, option: String) {
        // An unknown id, or an item that is not a chip block, is ignored.
        val block = _state.value.items.find { it.id == itemId } as? ChatItem.ChipBlock ?: return
        if (block.locked) return
        if (block.sendsOnTap) {
            send(option)
        } else {
            _state.update { ChatReducer.chipTapped(it, itemId, groupIndex, option) }
        }
    }

    // ---- retry --------------------------------------------------------------

    fun retry() {
        val s = _state.value
        if (s.openFailed) {
            val id = s.conversationId ?: return
            open(id, s.knownTitle)
            return
        }
        // A turn can only be retried once something has been sent. It cannot be retried while a
        // reply is still streaming.
        val last = s.lastUserText ?: return
        if (s.streaming) return
        _state.update { ChatReducer.retrying(it) }
        runTurn(last)
    }

    // ---- conversation lifecycle --------------------------------------------

    /** "Yeni sohbet": cancel any turn in flight and start from an empty state.
     *  The compare selection lives outside this state and so survives. */
    fun newChat() {
        turn?.cancel()
        _state.value = ChatUiState()
    }

    /** Load a conversation from the drawer. It is converted into the same items
     *  the live chat renders, so the two look continuous. */
    fun open(id: String, title: String?) {
        val s = _state.value
        // Reopening the conversation already shown does nothing. After a failed open, the same id
        // is allowed through so that retry can load it.
        if (s.conversationId == id && !s.openFailed) return   // already there — stay where you are

        turn?.cancel()
        // The whole state is replaced, not copied, so items from the previous conversation never
        // appear under the new id.
        _state.value = ChatUiState(conversationId = id, opening = true, knownTitle = title)
        turn = viewModelScope.launch {
            try {
                val detail = history.conversation(id)
                val items = HistoryMapper.map(detail.messages)
                // History cards rejoin the cache under the same key as live ones,
                // so a card's save state survives a visit to the drawer.
                items.filterIsInstance<ChatItem.ProductCarousel>().forEach { products.remember(it.cards) }

                // nextId starts one past the count. With 5 loaded items, the next new item gets id
                // 6.
                _state.update {
                    it.copy(
                        items = items,
                        lastUserText = items.filterIsInstance<ChatItem.UserText>().lastOrNull()?.text,
                        opening = false,
                        nextId = items.size + 1L,
                    )
                }
            } catch (e: CancellationException) {
                // Catching Exception below would also catch coroutine cancellation, so it is
                // rethrown first. Otherwise a newChat or a second open that cancels this load
                // would mark the fresh state as openFailed.
                throw e
            } catch (e: Exception) {
                if (e is HttpException && e.code() == 404) {
                    // It was deleted out from under us. A specific message, not
                    // "try again" — retrying will not bring it back.
                    _state.value = ChatUiState(notice = Notice.CHAT_GONE)
                } else {
                    // The id and title are kept so that retry can call open again with them.
                    _state.update { it.copy(opening = false, openFailed = true) }
                }
            }
        }
    }

    /** A row was deleted in the drawer. Reset when it was the conversation on
     *  screen; a null id resets too, unless a turn is in flight. */
    fun onDeleted(conversationId: String?) {
        val s = _state.value
        // Nothing has been created on screen yet, so there is nothing a deletion could remove.
        if (s.conversationId == null) return
        // Stay put when the deleted row is some other conversation, or when the id is null while a
        // reply is streaming. A null id with no turn in flight falls through and resets.
        if (conversationId != s.conversationId && (conversationId != null || s.streaming)) return
        newChat()
    }

    // ---- saves --------------------------------------------------------------

    fun toggleSave(card: ProductCard) {
        // The target value is fixed at tap time from the current map, not when the launched call
        // runs.
        val next = !isSaved(card, products.savedOverrides.value)
        viewModelScope.launch {
            try {
                products.setSaved(card.id, next)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // The save did not go through; say something, because the button
                // already showed an answer.
                _state.update { it.copy(notice = Notice.SAVE_FAILED) }
            }
        }
    }

    // ---- compare ------------------------------------------------------------

    fun toggleCompare(card: ProductCard) {
        if (!products.compareSelection.toggle(card)) {
            // A false result from toggle is reported as the compare limit.
            _state.update { it.copy(notice = Notice.COMPARE_LIMIT) }
        }
    }

    fun clearCompare() {
        products.compareSelection.clear()
    }

    fun onNoticeShown() {
        _state.update { it.copy(notice = null) }
    }

    // ---- machinery ----------------------------------------------------------

    private fun runTurn(text: String) {
        turn = viewModelScope.launch {
            try {
                var id = _state.value.conversationId
                if (id == null) {
                    // The conversation is created lazily on the first send. Its id is stored
                    // before streaming, so later sends and retries reuse it. If creation throws,
                    // the id stays null.
                    id = chat.createConversation()
                    _state.update { it.copy(conversationId = id) }
                }

                chat.send(id, text).collect { event ->
                    _state.update { ChatReducer.reduce(it, event) }
                }

                // The flow completed while the reply was still streaming: the
                // stream was cut off mid-reply.
                if (_state.value.streaming) {
                    _state.update { ChatReducer.failed(it, ChatFailure.DROPPED) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a turn cancelled by newChat or open leaves no failure item in
                // the new state.
                throw e
            } catch (e: ReplyInProgressException) {
                _state.update { ChatReducer.failed(it, ChatFailure.BUSY) }
            } catch (e: StreamDroppedException) {
                _state.update { ChatReducer.failed(it, ChatFailure.DROPPED) }
            } catch (e: IOException) {
                _state.update { ChatReducer.failed(it, ChatFailure.OFFLINE) }
            } catch (e: Exception) {
                // Any other error is shown as a dropped stream.
                _state.update { ChatReducer.failed(it, ChatFailure.DROPPED) }
            }
        }
    }
}
