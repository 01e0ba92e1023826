package com.beldavio.app.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.history.HistoryRepository
import com.beldavio.app.ui.chat.Notice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the history list: a search query, per-row delete, and a clear-all
 * guarded by a confirmation dialog.
 *
 * • Per-row delete reads the row's `id` off the live list, optimistically
 *   removes the row and calls [HistoryRepository.delete] with that id. A
 *   failure puts the row back and surfaces [Notice.DELETE_FAILED]. If the row
 *   is no longer in the list, the delete is a no-op.
 * • `onDeleted(id)` is forwarded only after a row delete succeeds. Delete-all
 *   clears the local list right away and forwards `onDeleted(null)` only after
 *   the API call succeeds; on failure it surfaces [Notice.DELETE_FAILED] and
 *   reloads.
 * • Clear-all asks for confirmation first (`askDeleteAll` → dialog), and only
 *   issues the delete-all call once confirmed (`deleteAll`).
 */
class HistoryViewModel(
    private val history: HistoryRepository,
    private val deleteScope: CoroutineScope,
    private val onDeleted: (String?) -> Unit = {},
) : ViewModel() {

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    // Ids with a delete in flight and ids already deleted. Both are filtered out
    // of loaded lists so a delayed list response cannot undo the UI change.
    private val deleting = mutableSetOf<String>()
    private val deleted = mutableSetOf<String>()

    // A reload issued while delete-all is in flight must not repopulate the list;
    // startedDuringDeleteAll in load() closes that window.
    private var deletingAll = 0

    // The in-flight loader; a per-row/clear-all delete cancels it so an older
    // in-flight response can't repopulate deleted rows.
    private var loadJob: Job? = null

    /** Load (or reload) the conversation summaries. */
    fun load() {
        loadJob?.cancel()
        // The spinner appears only over an empty list; a reload keeps existing rows visible.
        _state.update { it.copy(loading = it.rows.isEmpty(), failed = false) }
        // Snapshot taken before launch: a load issued during delete-all keeps the current rows
        // even if delete-all has finished by the time the list arrives.
        val startedDuringDeleteAll = deletingAll > 0
        loadJob = viewModelScope.launch {
            try {
                val rows = history.list().filter { it.id !in deleting && it.id !in deleted }
                // The deletingAll check here also covers a delete-all confirmed after this load
                // began.
                _state.update { current ->
                    current.copy(
                        loading = false,
                        rows = if (startedDuringDeleteAll || deletingAll > 0) current.rows else rows,
                    )
                }
            } catch (e: CancellationException) {
                // Cancelled by a newer load or a delete; that caller owns the state now.
                throw e
            } catch (e: Exception) {
                _state.update {
                    // The empty state is shown only when the failed load left no rows on screen.
                    it.copy(loading = false, failed = it.rows.isEmpty())
                }
            }
        }
    }

    /** Update the search query. */
    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    /**
     * Delete one conversation by its stable id, optimistically removing it from
     * the list. Reads the row's `id` off the live state and no-ops if it has
     * already left the list, so a stale swipe can't fire an out-of-list delete;
     * the row stays removed while the command is in flight. On error the row is
     * restored at its original position and surfaces [Notice.DELETE_FAILED].
     */
    fun delete(id: String) {
        val stateRows = _state.value.rows
        val index = stateRows.indexOfFirst { it.id == id }
        if (index < 0) return
        // Cancel a running reload so it can't bring the row back.
        loadJob?.cancel()
        // The row is kept so a failed delete can restore it.
        val summary = stateRows[index]
        deleting += id
        _state.update { it.copy(rows = it.rows - summary) }
        deleteScope.launch {
            try {
                history.delete(id)
                // Added before the finally drops the id from deleting, so a load never sees the id
                // in neither set. Nothing removes ids from deleted.
                deleted += id
                onDeleted(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Put the row back at its old position unless the list already has it again.
                _state.update {
                    val row = if (it.rows.any { row -> row.id == id }) {
                        it.rows
                    } else {
                        // The list may have shrunk since removal. For example, with index 5 and 3
                        // rows left, the row is appended at position 3 instead of throwing.
                        it.rows.toMutableList().apply { add(index.coerceAtMost(size), summary) }
                    }
                    it.copy(rows = row, notice = Notice.DELETE_FAILED)
                }
            } finally {
                deleting -= id
            }
        }
    }

    /** Open the clear-all confirmation dialog (no-op on an already-empty list). */
    fun askDeleteAll() {
        // An empty list never opens the dialog.
        _state.update { if (it.rows.isEmpty()) it else it.copy(confirmingDeleteAll = true) }
    }

    /** Dismiss the clear-all confirmation without deleting. */
    fun dismissDeleteAll() {
        _state.update { it.copy(confirmingDeleteAll = false) }
    }

    /** Confirmed clear-all: clear the local list, then delete everything on the backend. */
    fun deleteAll() {
        loadJob?.cancel()
        // A counter, not a flag: two overlapping confirms give 2, and loads stay suppressed until
        // both calls have decremented back to 0.
        deletingAll++
        _state.update { it.copy(loading = false, rows = emptyList(), query = "", confirmingDeleteAll = false) }
        deleteScope.launch {
            try {
                history.deleteAll()
            } catch (e: CancellationException) {
                deletingAll--
                throw e
            } catch (e: Exception) {
                deletingAll--
                _state.update { it.copy(notice = Notice.DELETE_FAILED) }
                // The counter was decremented first, so this reload can apply its rows unless
                // another delete-all is still in flight.
                load()
                return@launch
            }
            deletingAll--
            onDeleted(null)
        }
    }

    /** Clear the one-shot surfaced notice. */
    fun onNoticeShown() = _state.update { it.copy(notice = null) }
}
