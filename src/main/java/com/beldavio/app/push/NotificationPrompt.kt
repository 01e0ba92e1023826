package com.beldavio.app.push

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

/**
 * Decides when to prompt for notification permission.
 *
 * The prompt is offered after a save, as long as it has not been recorded as asked before.
 * The answer is kept in a [DataStore].
 */
class NotificationPrompt(private val store: DataStore<Preferences>) {

    /**
     * With one buffer slot, tryEmit returns without suspending while a collector is busy. A second
     * save before that is delivered is dropped. With no collector at all, the emission is lost.
     */
    private val _afterSave = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits after a save while the permission prompt has not been asked yet. */
    val afterSave: SharedFlow<Unit> = _afterSave.asSharedFlow()

    /** Called whenever a product is saved. Fires [afterSave] unless the prompt was already asked. */
    suspend fun onSaved() {
        // This only reads the flag. Saves keep firing until markAsked() is called.
        if (!asked()) {
            _afterSave.tryEmit(Unit)
        }
    }

    /** Whether the permission prompt has already been recorded as shown. */
    suspend fun asked(): Boolean = store.data.first()[ASKED] == true

    /** Records that the prompt was shown. */
    suspend fun markAsked() {
        // edit suspends until the value is written, so a later asked() returns true.
        store.edit { it[ASKED] = true }
    }

    private companion object {
        val ASKED = booleanPreferencesKey("notifications_asked")
    }
}
