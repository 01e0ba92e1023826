package com.beldavio.app.data.suggestions

import android.content.SharedPreferences
import androidx.core.content.edit
import com.beldavio.app.data.api.BuldukApi
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Öneri havuzu. Stale-while-revalidate:
 * - [items] açılışta son başarılı yanıttan (SharedPreferences) hemen yüklenir;
 *   kayıtlı yanıt yoksa null olur.
 * - [refresh] sunucudan çeker; başarısızlıkta mevcut içerik korunur.
 */
class SuggestionsRepository(
    private val api: BuldukApi,
    private val ensureSignedIn: suspend () -> Unit,
    private val prefs: SharedPreferences,
    private val lang: () -> String = {
        if (Locale.getDefault().language == "en") "en" else "tr"
    },
) {
    // The cache key is read once here, so a later language change shows the old language's list
    // until refresh succeeds.
    private val _items = MutableStateFlow(
        prefs.getString(key(), null)?.split("\n"),
    )
    val items: StateFlow<List<String>?> = _items.asStateFlow()

    /** Sunucudan taze öneriler çeker. */
    suspend fun refresh() {
        val fresh: List<String> = try {
            ensureSignedIn()
            api.suggestions(lang()).items.map { item -> item.text }
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation still propagates instead of being treated as a
            // network error.
            if (e is CancellationException) throw e
            return // ağ / auth hatası: sessizce geç
        }
        // Skipping this also avoids storing "", which would split back into one blank entry.
        if (fresh.isEmpty()) return // boş yanıtta mevcut içerik korunur
        val joined = fresh.joinToString("\n")
        prefs.edit { putString(key(), joined) }
        _items.value = fresh
    }

    private fun key(): String = "suggestions.${lang()}"
}
