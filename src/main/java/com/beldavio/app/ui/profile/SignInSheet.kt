/*
 * Renders an optional sign-in sheet that shows one of three steps, CHOOSE, EMAIL or CODE, taken
 * from the view model's state. SignInSheet collects that state, wraps SignInContent in the sheet
 * frame, and bundles the view model's method references into SignInActions. Every user action is
 * sent back through those callbacks, so the view model decides the next step and the error shown.
 * For Google Sign-In, requestGoogleIdToken runs Credential Manager and reduces the outcome to a
 * token, a failure or a cancellation. Once state.done becomes true, onDone is called.
 */
package com.beldavio.app.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.BuildConfig
import com.beldavio.app.R
import com.beldavio.app.ui.components.PrimaryButton
import com.beldavio.app.ui.components.SecondaryButton
import com.beldavio.app.ui.components.TextAction
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.launch

/**
 * Optional sign-in sheet offering Google Sign-In and an email one-time code.
 */
@Composable
fun SignInSheet(
    viewModel: SignInViewModel,
    onDone: () -> Unit,
    onDismiss: () -> Unit,
) {
    // State is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the sheet.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on done, the effect restarts only when that flag changes, so onDone runs once for each
    // change to true. A change back to false runs the effect but does nothing.
    LaunchedEffect(state.done) { if (state.done) onDone() }
    ProfileSheetFrame(stringResource(R.string.sign_in_title), onDismiss) {
        // remember(viewModel) keeps the same method references across recompositions, and makes
        // new ones only when a different view model is passed in. onDismiss is passed through
        // unchanged.
        SignInContent(
            state = state,
            actions = SignInActions(
                onGoogle = remember(viewModel) { viewModel::google },
                onGoogleFailed = remember(viewModel) { viewModel::googleFailed },
                onUseEmail = remember(viewModel) { viewModel::useEmail },
                onEmailChange = remember(viewModel) { viewModel::onEmailChange },
                onSendCode = remember(viewModel) { viewModel::sendCode },
                onCodeChange = remember(viewModel) { viewModel::onCodeChange },
                onBack = remember(viewModel) { viewModel::back },
                onDismiss = onDismiss,
            ),
        )
    }
}

@Composable
fun SignInContent(state: SignInUiState, actions: SignInActions) {
    val colors = BuldukTheme.colors
    // requestGoogleIdToken also sends this value as the server client id, so the button and the
    // request read the same setting.
    val webClientId = BuildConfig.GOOGLE_CLIENT_ID
    val context = LocalContext.current
    // The scope belongs to this composition, so a pending Google request is cancelled if the
    // content leaves the screen.
    val scope = rememberCoroutineScope()
    when (state.step) {
        SignInStep.CHOOSE -> {
            Text(stringResource(R.string.sign_in_body), color = colors.muted, style = BuldukType.stateBody)
            // Only offer Google when an OAuth client is configured.
            if (webClientId.isNotEmpty()) {
                SecondaryButton(
                    text = stringResource(R.string.sign_in_google),
                    onClick = {
                        scope.launch {
                            // The coroutine suspends while the system credential picker is open. A
                            // token is handed to the view model's google method.
                            when (val result = requestGoogleIdToken(context)) {
                                is GoogleResult.Token -> actions.onGoogle(result.idToken)
                                GoogleResult.Failed, GoogleResult.Cancelled ->
                                    // Cancelled is a no-op; Failed reports the failure.
                                    if (result is GoogleResult.Failed) actions.onGoogleFailed()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.working,
                    icon = R.drawable.ic_google,
                    iconTint = Color.Unspecified, // keep the mark's own colours
                )
            }
            // Unlike the Google button, this button has no enabled flag, so it stays clickable
            // while state.working is true.
            SecondaryButton(
                text = stringResource(R.string.sign_in_email),
                onClick = actions.onUseEmail,
                modifier = Modifier.fillMaxWidth(),
                icon = R.drawable.ic_mail,
            )
            // Shows nothing when there is no error.
            ErrorLine(state.error)
            TextAction(
                text = stringResource(R.string.sign_in_later),
                onClick = actions.onDismiss,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                stringResource(R.string.sign_in_legal),
                modifier = Modifier.fillMaxWidth(),
                color = colors.muted,
                textAlign = TextAlign.Center,
                style = BuldukType.legal,
            )
        }

        SignInStep.EMAIL -> {
            // The keyboard's Send action calls the same onSendCode as the button below.
            SheetField(
                value = state.email,
                onValueChange = actions.onEmailChange,
                hint = stringResource(R.string.sign_in_email_hint),
                modifier = Modifier.fillMaxWidth(),
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Send,
                onDone = actions.onSendCode,
            )
            ErrorLine(state.error)
            // Disabled while a request is in flight, so one tap cannot start a second send.
            PrimaryButton(
                text = stringResource(R.string.sign_in_send_code),
                onClick = actions.onSendCode,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.working,
            )
            TextAction(text = stringResource(R.string.back), onClick = actions.onBack, modifier = Modifier.fillMaxWidth())
        }

        SignInStep.CODE -> {
            Text(
                stringResource(R.string.sign_in_code_body, state.email.trim()),
                color = colors.muted,
                style = BuldukType.stateBody,
            )
            // This field has no IME action, so typing only calls onCodeChange.
            SheetField(
                value = state.code,
                onValueChange = actions.onCodeChange,
                hint = stringResource(R.string.sign_in_code_hint),
                modifier = Modifier.fillMaxWidth(),
                keyboardType = KeyboardType.NumberPassword, // digits, masked
            )
            ErrorLine(state.error)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Resending reuses onSendCode. For example, resendIn = 30 shows the countdown text
                // with 30 and disables the action. At 0 it shows the plain resend text and is
                // enabled unless work is running.
                TextAction(
                    text = if (state.resendIn > 0) {
                        stringResource(R.string.sign_in_resend_in, state.resendIn)
                    } else {
                        stringResource(R.string.sign_in_resend)
                    },
                    onClick = actions.onSendCode,
                    enabled = state.resendIn == 0 && !state.working,
                )
                TextAction(text = stringResource(R.string.back), onClick = actions.onBack)
            }
        }
    }
}

@Composable
private fun ErrorLine(e: SignInError?) {
    // A null error returns before anything is drawn. The when has to cover every enum value, so a
    // new SignInError will not compile until it gets a message here.
    val message = when (e ?: return) {
        SignInError.INVALID_EMAIL -> R.string.sign_in_error_email
        SignInError.WAIT -> R.string.sign_in_error_wait
        SignInError.WRONG_CODE -> R.string.sign_in_error_code
        SignInError.GOOGLE_FAILED -> R.string.sign_in_error_google
        SignInError.NETWORK -> R.string.sign_in_error_network
    }
    Text(stringResource(message), color = BuldukTheme.colors.error, style = BuldukType.small)
}

// --- Google ID token --------------------------------------------------------

@Suppress("ReturnCount")
private suspend fun requestGoogleIdToken(context: android.content.Context): GoogleResult {
    // The request holds a single option, the Sign in with Google button flow, tied to the
    // configured web client id.
    val option = GetSignInWithGoogleOption.Builder(serverClientId = BuildConfig.GOOGLE_CLIENT_ID).build()
    val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
    return try {
        // A new CredentialManager is created for each request, and getCredential suspends until
        // the user picks an account, cancels or an error occurs.
        val credential = CredentialManager.create(context).getCredential(context, request).credential
        // Only a custom credential of the Google ID token type is accepted. Any other credential
        // counts as a failure.
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            GoogleResult.Token(GoogleIdTokenCredential.createFrom(credential.data).idToken)
        } else {
            GoogleResult.Failed
        }
    } catch (_: GetCredentialCancellationException) {
        // This catch has to come before GetCredentialException, because the cancellation exception
        // is a subclass of it. In the other order, dismissing the picker would be reported as a
        // failure.
        GoogleResult.Cancelled
    } catch (_: GetCredentialException) {
        // Every other credential error, including having no account available, becomes Failed. The
        // caller turns that into onGoogleFailed.
        GoogleResult.Failed
    }
}
