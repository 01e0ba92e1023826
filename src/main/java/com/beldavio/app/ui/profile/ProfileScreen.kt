/*
 * Renders the profile tab: an account header, size chips, shopping and app settings, sign-out and
 * delete actions, and a version line. ProfileRoute collects ProfileViewModel state, reloads it on
 * every lifecycle start, and wraps view-model calls and platform intents into ProfileActions. It
 * passes the state and actions to ProfileScreen, which picks skeleton, error or content from the
 * state. The open bottom sheet is chosen from the state's sheet field and drawn after the screen
 * so it sits on top. Edits and account actions go back to the view model through ProfileActions,
 * while language and privacy open system screens or a custom tab.
 */
package com.beldavio.app.ui.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldavio.app.BuildConfig
import com.beldavio.app.R
import com.beldavio.app.Server
import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.PreferenceOptions
import com.beldavio.app.push.NotificationPrompt
import com.beldavio.app.push.rememberNotificationRequest
import com.beldavio.app.ui.chat.NoticeSnackbarEffect
import com.beldavio.app.ui.components.PrimaryButton
import com.beldavio.app.ui.components.ProfileSkeleton
import com.beldavio.app.ui.components.QuickReplyChip
import com.beldavio.app.ui.components.SystemState
import com.beldavio.app.ui.components.TextAction
import com.beldavio.app.ui.product.openInCustomTab
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

@Composable
fun ProfileRoute(
    viewModel: ProfileViewModel,
    signIn: SignInViewModel,
    notifications: NotificationPrompt
) {
    // The flow is collected only while the lifecycle is at least STARTED, and each new
    // ProfileUiState triggers recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val requestNotifications = rememberNotificationRequest(notifications)

    // load runs on every start, not just the first composition, so coming back from the language
    // settings screen or the privacy tab fetches the profile again; nothing needs undoing on stop,
    // hence the empty block.
    LifecycleStartEffect(viewModel) {
        viewModel.load()
        onStopOrDispose { }
    }
    // The same host state is passed to ProfileScreen below, so the snackbar raised by this effect
    // appears inside its Scaffold; onNoticeShown is handed over as the effect's callback.
    NoticeSnackbarEffect(state.notice, viewModel::onNoticeShown, snackbarHostState)

    // signIn.reset() runs before the sheet state changes, so every opening of the sign-in sheet
    // follows a reset. Turning price alerts on also fires the notification request; turning them
    // off only updates the view model.
    ProfileScreen(
        state = state,
        actions = ProfileActions(
            onSignIn = { signIn.reset(); viewModel.open(ProfileSheet.SIGN_IN) },
            onOpen = viewModel::open,
            onLanguage = { openLanguageSettings(context) },
            onPrivacy = { openInCustomTab(context, PrivacyUrl) },
            onPriceAlerts = { enabled ->
                viewModel.setPriceAlerts(enabled)
                if (enabled) requestNotifications(true)
            },
            onSignOut = viewModel::signOut,
            onAskDelete = viewModel::askDelete,
            onConfirmDelete = viewModel::deleteAccount,
            onDismissDelete = viewModel::dismissDelete,
            onRetry = viewModel::load
        ),
        snackbarHostState = snackbarHostState
    )

    val me = state.me
    // When options have not arrived, PreferenceOptions() built with its defaults is used, so the
    // edit sheets can open without waiting for them.
    val options = state.options ?: PreferenceOptions()
    when (state.sheet) {
        ProfileSheet.SIGN_IN -> SignInSheet(signIn, viewModel::onSignedIn, viewModel::closeSheet)
        // The edit sheets need the current preferences, so with no Me they draw nothing even
        // though state.sheet stays set; the sign-in sheet has no such guard.
        ProfileSheet.SIZES -> if (me != null) {
            SizesSheet(me.preferences.sizes, options.sizes, state.working, viewModel::saveSizes, viewModel::closeSheet)
        }
        ProfileSheet.BRANDS -> if (me != null) {
            BrandsSheet(me.preferences.favoriteBrands, options.brands, state.working, viewModel::saveBrands, viewModel::closeSheet)
        }
        ProfileSheet.STORES -> if (me != null) {
            StoresSheet(me.preferences.preferredStores, options.stores, state.working, viewModel::saveStores, viewModel::closeSheet)
        }
        null -> Unit
    }
}

/** Opens the system's per-app language screen (Android 13+), or the language list before that. */
private fun openLanguageSettings(context: Context) {
    // The per-app language screen exists from API 33 and needs this app's package URI to know
    // which app's languages to show.
    val intent = if (Build.VERSION.SDK_INT >= 33) {
        Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.parse("package:" + context.packageName))
    } else {
        Intent(Settings.ACTION_LOCALE_SETTINGS)
    }
    // If the chosen settings screen has no handler on the device, the general settings screen
    // opens instead.
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        context.startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}

/**
 * Opened in a custom tab by onPrivacy in ProfileRoute.
 */
const val PrivacyUrl = "https://shop-app.example/privacy.html"

/**
 * Everything shown comes from state and every action goes through actions, so it can be driven by
 * a fixed ProfileUiState; the default snackbar host state is for callers that do not share one.
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    actions: ProfileActions,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    // WindowInsets(0) stops Scaffold from adding system-bar insets to the content, so the padding
    // passed down comes from the top bar.
    Scaffold(
        topBar = BuldukMarkBarWithProfileTitle,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = BuldukTheme.colors.canvas,
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        val modifier = Modifier
            .padding(padding)
            .fillMaxSize()
        val me = state.me
        // Order matters: loading is checked first, so a reload shows the skeleton even if an
        // earlier Me exists; only a finished load without Me shows the error state, whose action
        // calls load again.
        when {
            state.loading -> ProfileSkeleton(modifier.padding(horizontal = 20.dp, vertical = 4.dp))
            me == null -> SystemState(
                icon = R.drawable.ic_wifi_off,
                title = stringResource(R.string.profile_failed_title),
                body = stringResource(R.string.profile_failed_body),
                modifier = modifier,
                actionLabel = stringResource(R.string.retry),
                onAction = actions.onRetry
            )
            else -> ProfileContent(me, state.working, actions, modifier)
        }
    }

    // The dialog is outside the Scaffold content, so it shows over the skeleton, error or content
    // whenever confirmingDelete is true.
    if (state.confirmingDelete) DeleteAccountDialog(actions)
}

@Composable
private fun ProfileContent(me: Me, working: Boolean, actions: ProfileActions, modifier: Modifier) {
    val prefs = me.preferences
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        AccountSummary(me)

        // Guests get a sign-in button; signed-in users get the sign-out action further down
        // instead.
        if (me.anonymous) {
            PrimaryButton(
                text = stringResource(R.string.profile_sign_in),
                onClick = actions.onSignIn,
                modifier = Modifier.fillMaxWidth()
            )
        }

        SizesSection(me, onOpenSizes = { actions.onOpen(ProfileSheet.SIZES) })

        Section(stringResource(R.string.profile_shopping)) {
            SettingRow(
                icon = R.drawable.ic_heart,
                title = stringResource(R.string.profile_brands),
                value = brandsSummary(prefs.favoriteBrands) ?: stringResource(R.string.profile_not_set),
                onClick = { actions.onOpen(ProfileSheet.BRANDS) }
            )
            // For 3 stores the plural resource is picked for quantity 3 and 3 is also its format
            // argument; 0 stores skips the plural and shows the not-set text.
            val stores = prefs.preferredStores.size
            SettingRow(
                icon = R.drawable.ic_store,
                title = stringResource(R.string.profile_stores),
                value = if (stores > 0) pluralStringResource(R.plurals.profile_store_count, stores, stores)
                        else stringResource(R.string.profile_not_set),
                onClick = { actions.onOpen(ProfileSheet.STORES) }
            )
        }

        Section(stringResource(R.string.profile_app)) {
            SwitchRow(
                icon = R.drawable.ic_bell,
                title = stringResource(R.string.profile_price_alerts),
                subtitle = stringResource(R.string.profile_price_alerts_body),
                checked = me.priceAlerts,
                onCheckedChange = actions.onPriceAlerts
            )
            SettingRow(
                icon = R.drawable.ic_languages,
                title = stringResource(R.string.profile_language),
                value = stringResource(R.string.profile_language_value),
                onClick = actions.onLanguage
            )
            SettingRow(
                icon = R.drawable.ic_shield,
                title = stringResource(R.string.profile_privacy),
                value = stringResource(R.string.profile_view),
                onClick = actions.onPrivacy
            )
        }

        Column {
            if (!me.anonymous) {
                TextAction(
                    text = stringResource(R.string.profile_sign_out),
                    onClick = actions.onSignOut,
                    enabled = !working,
                    leadingIcon = R.drawable.ic_log_out
                )
            }
            // Delete is offered to guests and signed-in users alike; it only asks for
            // confirmation, and the dialog then confirms or dismisses.
            TextAction(
                text = stringResource(R.string.profile_delete),
                onClick = actions.onAskDelete,
                color = BuldukTheme.colors.error,
                enabled = !working
            )
        }

        VersionLine()
    }
}

/**
 * Version line under the settings. Seven taps on it open a dialog that switches the backend
 * between production and staging.
 */
@Composable
private fun VersionLine() {
    val colors = BuldukTheme.colors
    val context = LocalContext.current
    // Read once and kept for the life of the composition.
    val staging = remember { Server.usesStaging(context) }
    // Taps are only counted up here and go back to 0 only through the dialog's dismiss paths, not
    // over time.
    var taps by remember { mutableIntStateOf(0) }
    val suffix = if (staging) " · " + stringResource(R.string.server_staging) else ""

    // The clickable has no indication, so the tap gesture gives no visual feedback and stays
    // hidden.
    Text(
        text = stringResource(R.string.profile_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE) + suffix,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = null, indication = null) { taps += 1 }
            .padding(vertical = 8.dp),
        color = colors.muted,
        style = BuldukType.caption,
        textAlign = TextAlign.Center
    )

    // Further taps keep the count at or above 7, so the dialog stays up; dismissing or cancelling
    // sets it to 0, after which seven new taps are needed.
    if (taps >= 7) {
        // The title offers the opposite of the remembered staging flag; the confirm button only
        // calls Server.switch and leaves taps and the flag unchanged.
        AlertDialog(
            onDismissRequest = { taps = 0 },
            title = {
                Text(
                    text = stringResource(if (staging) R.string.server_to_production else R.string.server_to_staging),
                    color = colors.text,
                    style = BuldukType.appBarTitle
                )
            },
            text = {
                Text(
                    text = stringResource(R.string.server_switch_body),
                    color = colors.muted,
                    style = BuldukType.stateBody
                )
            },
            confirmButton = {
                TextButton(onClick = { Server.switch(context) }) {
                    Text(stringResource(R.string.server_switch), color = colors.primary, style = BuldukType.button)
                }
            },
            dismissButton = {
                TextButton(onClick = { taps = 0 }) {
                    Text(stringResource(R.string.history_delete_cancel), color = colors.text, style = BuldukType.button)
                }
            },
            containerColor = colors.surface
        )
    }
}

@Composable
private fun AccountSummary(me: Me) {
    val colors = BuldukTheme.colors
    // accountLine supplies the email and provider used for the two text lines below.
    val identity = accountLine(me)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(colors.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The avatar is decorative, so it has no content description.
            Icon(painterResource(R.drawable.ic_user), null, Modifier.size(25.dp), tint = colors.primary)
        }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // Guests see the guest label; a signed-in account without an email falls back to the
            // same text used for an other provider.
            val name = when {
                me.anonymous -> stringResource(R.string.profile_guest)
                else -> identity.email ?: stringResource(R.string.profile_via_other)
            }
            // The provider line is chosen from identity.provider alone, separately from the
            // anonymous check above; a null provider shows the guest explanation.
            val via = when (identity.provider) {
                Provider.GOOGLE -> stringResource(R.string.profile_via_google)
                Provider.APPLE -> stringResource(R.string.profile_via_apple)
                Provider.EMAIL -> stringResource(R.string.profile_via_email)
                Provider.OTHER -> stringResource(R.string.profile_via_other)
                null -> stringResource(R.string.profile_guest_body)
            }
            Text(name, color = colors.text, style = BuldukType.profileName, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(via, color = colors.muted, style = BuldukType.small)
        }
    }
}

/** Sizes are shown as chips; tapping any chip opens the sizes sheet. */
@Composable
private fun SizesSection(me: Me, onOpenSizes: () -> Unit) {
    val entries = sizeChips(me.preferences.sizes)
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        SectionLabel(stringResource(R.string.profile_sizes))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip fills one format string with the slot's label and its value, and is marked
            // selected; every chip opens the same sheet.
            entries.forEach { (slot, value) ->
                QuickReplyChip(
                    text = stringResource(R.string.profile_size_chip, stringResource(slot.labelRes()), value),
                    onClick = onOpenSizes,
                    selected = true
                )
            }
            // With no sizes, one dashed add chip is shown so the section never renders empty.
            if (entries.isEmpty()) {
                QuickReplyChip(text = stringResource(R.string.profile_sizes_add), onClick = onOpenSizes, dashed = true)
            }
        }
    }
}

/**
 * The when has no else branch, so a new SizeSlot case needs a label here before this compiles.
 */
fun SizeSlot.labelRes(): Int = when (this) {
    SizeSlot.TOPS -> R.string.size_tops
    SizeSlot.BOTTOMS -> R.string.size_bottoms
    SizeSlot.SHOES -> R.string.size_shoes
}

@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    // The label sits 2 dp above the content, whose rows are stacked in this same column.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        SectionLabel(title)
        content()
    }
}

@Composable
private fun SectionLabel(label: String) {
    // Kotlin's uppercase() uses the root locale, so the casing does not follow the device
    // language.
    Text(
        text = label.uppercase(),
        color = BuldukTheme.colors.muted,
        style = BuldukType.sectionLabel
    )
}

/** A row that opens something: icon · title · current value · chevron. */
@Composable
private fun SettingRow(icon: Int, title: String, value: String, onClick: () -> Unit) {
    val colors = BuldukTheme.colors
    // clip comes before clickable so the press ripple is cut to the rounded shape; the 56 dp
    // minimum height keeps the row a comfortable touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(BuldukShapes.r12)
            .clickable(role = Role.Button, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingIcon(icon)
        Text(title, color = colors.text, style = BuldukType.settingLabel, modifier = Modifier.weight(1f))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // Weighted without fill, the value takes only the width it needs inside its row and
            // ellipsizes on one line rather than pushing the chevron out.
            Text(value, color = colors.muted, style = BuldukType.label13, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
            Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(18.dp), tint = colors.muted)
        }
    }
}

/** A row with a switch; tapping anywhere on the row toggles it. */
@Composable
private fun SwitchRow(icon: Int, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = BuldukTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(BuldukShapes.r12)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingIcon(icon)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = colors.text, style = BuldukType.settingLabel)
            Text(subtitle, color = colors.muted, style = BuldukType.small)
        }
        // The row owns the interaction; the switch only shows the state.
        Switch(
            checked = checked,
            // No handler here: the row's toggleable already handles the click, and a second
            // handler would flip the value twice.
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedTrackColor = colors.primary,
                checkedThumbColor = colors.onPrimary,
                uncheckedTrackColor = colors.surface,
                uncheckedThumbColor = colors.muted,
                uncheckedBorderColor = colors.muted
            )
        )
    }
}

@Composable
private fun SettingIcon(icon: Int) {
    // The 19 dp icon is centered in a 40 dp rounded tile; it has no content description because
    // the row title beside it names the setting.
    val colors = BuldukTheme.colors
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(BuldukShapes.r12)
            .background(colors.primaryContainer),
        contentAlignment = Alignment.Center
    ) {
        Icon(painterResource(icon), null, Modifier.size(19.dp), tint = colors.primary)
    }
}

@Composable
private fun DeleteAccountDialog(actions: ProfileActions) {
    val colors = BuldukTheme.colors
    // Dismissing by tapping outside or pressing back and the cancel button both call
    // onDismissDelete; only the confirm button calls onConfirmDelete. The dialog stays until the
    // state clears confirmingDelete.
    AlertDialog(
        onDismissRequest = actions.onDismissDelete,
        title = {
            Text(
                text = stringResource(R.string.profile_delete_title),
                color = colors.text,
                style = BuldukType.appBarTitle
            )
        },
        text = {
            Text(
                text = stringResource(R.string.profile_delete_body),
                color = colors.muted,
                style = BuldukType.stateBody
            )
        },
        confirmButton = {
            TextButton(onClick = actions.onConfirmDelete) {
                Text(stringResource(R.string.profile_delete_confirm), color = colors.error, style = BuldukType.button)
            }
        },
        dismissButton = {
            TextButton(onClick = actions.onDismissDelete) {
                Text(stringResource(R.string.profile_delete_cancel), color = colors.text, style = BuldukType.button)
            }
        },
        containerColor = colors.surface
    )
}
