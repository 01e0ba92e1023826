package com.beldavio.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldavio.app.data.account.AccountRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Drives the sign-in screen: choose a method, enter the email, then the
 * six-digit code sent to it, or sign in with a Google ID token.
 */
class SignInViewModel(
    private val account: AccountRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SignInUiState())
    val state: StateFlow<SignInUiState> = _state.asStateFlow()

    private var countdown: Job? = null

    /** Back to the start; also stops a running resend countdown. */
    fun reset() {
        // Without this the old countdown keeps writing resendIn into the fresh state and blocks
        // sendCode.
        countdown?.cancel()
        _state.value = SignInUiState()
    }

    fun useEmail() = _state.update { it.copy(step = SignInStep.EMAIL, error = null) }

    fun back() = _state.update {
        when (it.step) {
            SignInStep.CODE -> it.copy(step = SignInStep.EMAIL, code = "", error = null)
            else -> it.copy(step = SignInStep.CHOOSE, error = null)
        }
    }

    fun onEmailChange(email: String) = _state.update { it.copy(email = email, error = null) }

    fun onCodeChange(code: String) {
        // Keep only digits, at most six; a complete code is verified right away.
        val digits = code.filter(Char::isDigit).take(6)
        _state.update { it.copy(code = digits, error = null) }
        // Runs after the update so verify reads the six digits from state.
        if (digits.length == 6) verify()
    }

    fun sendCode() {
        val current = _state.value
        // A request in flight or a running countdown makes this a no-op, so double taps send one
        // code.
        if (current.working || current.resendIn > 0) return
        if (!looksLikeEmail(current.email)) {
            _state.update { it.copy(error = SignInError.INVALID_EMAIL) }
            return
        }
        launch {
            account.startEmailSignIn(current.email)
            // Reached only if the request did not throw, so a failed send stays on the email step.
            _state.update { it.copy(step = SignInStep.CODE, code = "") }
            startCountdown()
        }
    }

    private fun verify() {
        val current = _state.value
        if (current.working) return
        // A rejected code is cleared for retyping; the next sixth digit verifies again.
        launch(onError = { _state.update { it.copy(code = "") } }) {
            account.verifyEmailSignIn(current.email, current.code)
            _state.update { it.copy(done = true) }
        }
    }

    /** @param idToken the Google ID token to sign in with. */
    fun google(idToken: String) {
        launch(wrongCredential = SignInError.GOOGLE_FAILED) {
            account.signInWithGoogle(idToken)
            _state.update { it.copy(done = true) }
        }
    }

    /** Shows the Google sign-in error without contacting the backend. */
    fun googleFailed() = _state.update { it.copy(error = SignInError.GOOGLE_FAILED) }

    private fun startCountdown() {
        countdown?.cancel()
        countdown = viewModelScope.launch {
            // Sixty seconds of ticks; reaching 0 lets sendCode run again.
            for (remaining in 60 downTo 0) {
                _state.update { it.copy(resendIn = remaining) }
                if (remaining > 0) delay(1_000)
            }
        }
    }

    /** Runs [block] with the working flag set and maps its failure to a [SignInError]. */
    private fun launch(
        wrongCredential: SignInError = SignInError.WRONG_CODE,
        onError: () -> Unit = {},
        block: suspend () -> Unit,
    ) {
        // Set before the coroutine starts, so the working checks in sendCode and verify see it at
        // once.
        _state.update { it.copy(working = true, error = null) }
        viewModelScope.launch {
            val error = try {
                block()
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                when (e.code()) {
                    // Rejected credentials get the caller's error: WRONG_CODE for email,
                    // GOOGLE_FAILED for Google.
                    400, 401 -> wrongCredential
                    422 -> SignInError.INVALID_EMAIL
                    429 -> SignInError.WAIT
                    503 -> SignInError.NETWORK
                    else -> SignInError.NETWORK
                }
            } catch (e: Exception) {
                SignInError.NETWORK
            }
            if (error != null) onError()
            _state.update { it.copy(working = false, error = error) }
        }
    }

    /** A plain shape check (name@domain.tld); the server decides the rest. */
    private fun looksLikeEmail(email: String): Boolean =
        Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())
}
