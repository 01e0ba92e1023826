package com.beldavio.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.account.AccountRepository
import com.beldavio.app.data.api.FavoriteBrands
import com.beldavio.app.data.api.PreferencesPatch
import com.beldavio.app.data.api.Sizes
import com.beldavio.app.ui.chat.Notice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the profile screen's state and runs every account action — reading who is
 * signed in, saving changed preferences, and the sign-out and account-deletion
 * requests — so the composables stay a pure function of state.
 *
 * A preferences save updates state **in place**. It never reloads the screen, so
 * there is no loading flash. The save is blocked while another is in flight, so a
 * double-tap cannot send two writes for the same sheet.
 */
class ProfileViewModel(
    private val account: AccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    /**
     * Fetches who is signed in — and, once, the lists the pickers choose from.
     *
     * [loadJob] cancels an in-flight load so an early, still-signed-out response
     * cannot land after a later one.
     */
    fun load() {
        loadJob?.cancel()
        // The spinner shows only while nothing is on screen; a reload over an existing profile
        // refreshes silently.
        _state.update { it.copy(loading = it.me == null, failed = false) }
        loadJob = viewModelScope.launch {
            try {
                val me = account.me()
                _state.update { it.copy(me = me, loading = false) }
                // The pickers need the option lists once. A later load finds
                // them present and does not ask for them again.
                if (_state.value.options == null) loadOptions()
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer one is not treated as a failure.
                throw e
            } catch (e: Exception) {
                // Keep anything already on screen; only a first load shows the failure.
                _state.update { it.copy(loading = false, failed = it.me == null) }
            }
        }
    }

    /**
     * Runs inside loadJob, so cancelling a load also stops this fetch.
     */
    private suspend fun loadOptions() {
        try {
            val options = account.preferenceOptions()
            _state.update { it.copy(options = options) }
        } catch (e: CancellationException) {
            throw e
            // Without the lists the picker sheets simply have nothing to offer; the
            // profile itself is still worth showing.
        } catch (e: Exception) {}
    }

    fun open(sheet: ProfileSheet) {
        _state.update { it.copy(sheet = sheet) }
    }

    fun closeSheet() {
        _state.update { it.copy(sheet = null) }
    }

    /**
     * Each patch carries only the one field its sheet edits.
     */
    fun saveSizes(sizes: Sizes) = save(PreferencesPatch(sizes = sizes))
    fun saveBrands(brands: FavoriteBrands) = save(PreferencesPatch(favoriteBrands = brands))
    fun saveStores(stores: List<String>) = save(PreferencesPatch(preferredStores = stores))

    /**
     * Turns price alerts on or off.
     *
     * The switch is updated at once and the change is sent to the server; there is
     * no save button.
     */
    fun setPriceAlerts(enabled: Boolean) {
        // Nothing to change while signed out.
        val me = _state.value.me ?: return
        // Optimistic: the switch moves before the server answers.
        _state.update { it.copy(me = me.copy(priceAlerts = enabled)) }
        viewModelScope.launch {
            try {
                val fresh = account.setPriceAlerts(enabled)
                // The server's record replaces the optimistic one, so the switch ends up showing
                // what was stored.
                _state.update { it.copy(me = fresh) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Put the switch back and say so.
                _state.update {
                    // Reverts to the value from before the tap, which is the opposite of enabled.
                    it.copy(
                        me = it.me?.copy(priceAlerts = !enabled),
                        notice = Notice.SAVE_FAILED,
                    )
                }
            }
        }
    }

    private fun save(input: PreferencesPatch) {
        // A second tap must not send a second write while one is in flight.
        if (_state.value.working) return
        // Set before launching, so a second call on the main thread sees working and returns.
        _state.update { it.copy(working = true) }
        viewModelScope.launch {
            try {
                val fresh = account.updatePreferences(input)
                // Swap in the fresh record in place and close the sheet.
                _state.update { it.copy(me = fresh, working = false, sheet = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The sheet stays open on failure, so the user can retry without re-entering the
                // choice.
                _state.update { it.copy(working = false, notice = Notice.SAVE_FAILED) }
            }
        }
    }

    /**
     * Called once the user has signed in: closes any sheet, shows the notice and
     * reloads so the screen shows the profile.
     */
    fun onSignedIn() {
        // The notice is set before reloading, so it shows while the profile is still being
        // fetched.
        _state.update { it.copy(sheet = null, notice = Notice.SIGNED_IN) }
        loadJob?.cancel()
        load()
    }

    /** Asks for confirmation before deleting the account. */
    fun askDelete() = _state.update { it.copy(confirmingDelete = true) }

    fun dismissDelete() = _state.update { it.copy(confirmingDelete = false) }

    fun deleteAccount() {
        // The dialog closes even when the action is then ignored because working is set.
        _state.update { it.copy(confirmingDelete = false) }
        runAccountAction { account.deleteAccount() }
    }

    fun signOut() = runAccountAction { account.signOut() }

    /** Ignored while a save or another account action is running, so a double-tap cannot launch it twice. */
    private fun runAccountAction(action: suspend () -> Unit) {
        if (_state.value.working) return
        // This shares the working flag with save, so a preferences write and an account action can
        // never run at once.
        _state.update { it.copy(working = true) }
        viewModelScope.launch {
            try {
                action()
                _state.update { it.copy(working = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Surface the failure.
                _state.update { it.copy(working = false, notice = Notice.ACCOUNT_FAILED) }
            }
        }
    }

    /** Clears the notice once it has been shown. */
    fun onNoticeShown() = _state.update { it.copy(notice = null) }
}
