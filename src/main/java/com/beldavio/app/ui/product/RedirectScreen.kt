/*
 * Shows an interstitial screen that fills a progress bar for a fixed delay, then opens an external
 * URL and closes itself once the user returns. RedirectRoute holds the flow state: `launched` and
 * `cancelled` survive recreation through rememberSaveable, and the effect runs in a fixed order:
 * animate, wait for RESUMED, check cancellation, open. RedirectScreen is stateless. It only
 * renders the store name, the progress fraction and a back action that RedirectRoute supplies.
 */
package com.beldavio.app.ui.product

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withResumed
import com.beldavio.app.R
import com.beldavio.app.ui.TurkishSuffix
import com.beldavio.app.ui.components.TextAction
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/**
 * Length of the linear fill animation in milliseconds, which is also how long the user waits
 * before the link opens.
 */
private const val REDIRECT_DELAY_MS = 1_200

/**
 * openUrl must return false when it could not open the link, so that the route closes at once
 * instead of waiting on a screen that will never come back.
 */
@Composable
fun RedirectRoute(
    store: String,
    url: String,
    onDone: () -> Unit,
    openUrl: (Context, String) -> Boolean = ::openInCustomTab,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Saved across recreation so that a rotation after the link opened does not open it a second
    // time.
    var launched by rememberSaveable { mutableStateOf(false) }
    // Set by either back path and checked inside withResumed, so a back press during the animation
    // stops the link from opening even if the coroutine is still running.
    var cancelled by rememberSaveable { mutableStateOf(false) }
    val onBack = {
        cancelled = true
        onDone()
    }
    // Not saved itself, but it starts at 1f when `launched` is restored, so a recreated screen
    // shows a full bar instead of restarting from zero.
    val progress = remember { Animatable(if (launched) 1f else 0f) }

    // İlerleme çubuğunu doldur, ardından URL'yi aç; açılamazsa hemen geri çık.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs again after recreation, and this guard stops a second
        // animation and open.
        if (launched) return@LaunchedEffect
        // Suspends for the whole 1200 ms, so if onDone removes this composition first, the
        // coroutine is cancelled and nothing opens.
        progress.animateTo(1f, tween(REDIRECT_DELAY_MS, easing = LinearEasing))
        // URL yalnızca ekran RESUMED durumdayken ve iptal edilmediyse açılır.
        lifecycle.withResumed {
            if (!cancelled) {
                launched = true
                // `launched` is set before opening so that the next ON_RESUME, when the user
                // returns from the opened page, finishes the route.
                if (!openUrl(context, url)) onDone()
            }
        }
    }

    // Registered after the effect but active for the whole screen, so system back cancels the
    // redirect at any point.
    BackHandler(onBack = onBack)

    // Açılan sayfadan geri dönüldüğünde rotayı kapat.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (launched) onDone()
    }

    // Reading progress.value here recomposes the screen on every animation frame.
    RedirectScreen(
        store = store,
        progress = progress.value,
        onBack = onBack,
    )
}

@Composable
fun RedirectScreen(
    store: String,
    progress: Float,
    onBack: () -> Unit,
) {
    val colors = BuldukTheme.colors
    // A blank store uses separate fallbacks for the name and for the target phrase, because the
    // dative form is only built from a non-blank store.
    val storeName = store.ifBlank { stringResource(R.string.redirect_store_fallback) }
    val target = if (store.isBlank()) {
        stringResource(R.string.redirect_store_fallback_target)
    } else {
        TurkishSuffix.dative(store)
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(colors.canvas)
                .systemBarsPadding()
                .padding(horizontal = 28.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_external_link),
                contentDescription = null,
                modifier = Modifier.size(46.dp),
                tint = colors.primary,
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both strings take the target first and the store name second, so their format
            // arguments must keep this order.
            Text(
                text = stringResource(R.string.redirect_title, target, storeName),
                style = BuldukType.redirectTitle,
                color = colors.text,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.redirect_body, target, storeName),
                modifier = Modifier.widthIn(max = 320.dp),
                style = BuldukType.stateBody,
                color = colors.muted,
                textAlign = TextAlign.Center,
            )
        }
        Box(
            modifier =
                Modifier
                    .width(240.dp)
                    .height(5.dp)
                    .clip(BuldukShapes.pill)
                    .background(colors.border),
            contentAlignment = Alignment.TopStart,
        ) {
            // The clamp keeps the fraction in range, so for example an input of 1.2 fills the
            // track exactly and a negative value shows it empty.
            Box(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                        .clip(BuldukShapes.pill)
                        .background(colors.primary),
            )
        }
        // Uses the same onBack as BackHandler, so the button and system back both mark the
        // redirect cancelled before leaving.
        TextAction(
            text = stringResource(R.string.go_back),
            onClick = onBack,
        )
    }
}
