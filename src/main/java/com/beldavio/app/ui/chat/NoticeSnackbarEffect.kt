/*
 * Turns a non-null notice into a snackbar message, rerunning whenever the notice changes and
 * reporting it shown before display.
 */
package com.beldavio.app.ui.chat

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

@Composable
fun NoticeSnackbarEffect(
    notice: Notice?,
    onShown: () -> Unit,
    snackbar: SnackbarHostState,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    LaunchedEffect(notice) {
        val current = notice ?: return@LaunchedEffect
        val message = context.getString(current.messageRes())
        onShown()
        // Launched in the remembered scope so that a key change, such as onShown clearing the
        // notice, does not cancel the snackbar.
        scope.launch { snackbar.showSnackbar(message) }
    }
}
