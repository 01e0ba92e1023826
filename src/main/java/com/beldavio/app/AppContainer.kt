package com.beldavio.app

import android.content.Context
import android.util.Log
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.beldavio.app.data.account.AccountRepository
import com.beldavio.app.data.account.DefaultAccountRepository
import com.beldavio.app.data.api.AuthApi
import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.buldukJson
import com.beldavio.app.data.auth.AuthInterceptor
import com.beldavio.app.data.auth.AuthRepository
import com.beldavio.app.data.auth.DataStoreTokenStore
import com.beldavio.app.data.auth.TokenAuthenticator
import com.beldavio.app.data.chat.ChatRepository
import com.beldavio.app.data.chat.ChatStream
import com.beldavio.app.data.chat.DefaultChatRepository
import com.beldavio.app.data.history.DefaultHistoryRepository
import com.beldavio.app.data.history.HistoryRepository
import com.beldavio.app.data.products.DefaultProductRepository
import com.beldavio.app.data.products.ProductRepository
import com.beldavio.app.data.purchases.DefaultPurchasesRepository
import com.beldavio.app.data.purchases.PurchasesRepository
import com.beldavio.app.data.suggestions.SuggestionsRepository
import com.beldavio.app.push.NotificationPrompt
import com.beldavio.app.push.PushRegistrar
import com.beldavio.app.push.fcmToken
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Hand-wired dependency container; one instance lives for the whole process.
 *
 * It owns two coroutine scopes: [scope] runs background IO, while [mainScope] runs on the main
 * thread. Both are built as `SupervisorJob() + Dispatcher + CoroutineExceptionHandler` — the
 * supervisor so a single failed child cannot cancel its siblings, and the handler so a failure
 * that reaches the scope root is logged instead of crashing the process.
 */
class AppContainer(context: Context) {

    /** Whether this build talks to the staging server. */
    private val staging = Server.usesStaging(context)

    /**
     * Retrofit requires a base URL that ends in "/", and toHttpUrl throws IllegalArgumentException
     * on a malformed URL, so a bad address fails when the container is built.
     */
    private val baseUrl = (if (staging) Server.STAGING_URL else BuildConfig.API_BASE_URL)
        .also { require(it.isNotBlank()) { "Set the buldukApiUrl Maven property for release builds" } }
        .toHttpUrl()

    /**
     * Only failures from launch reach this handler; here they are logged and the sibling
     * coroutines keep running.
     */
    private val onUncaught = CoroutineExceptionHandler { _, failure ->
        Log.w(TAG, "Background task failed", failure)
    }

    /** Background IO work that outlives any single screen. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + onUncaught)

    /** Main-thread scope for work that drives UI state. */
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + onUncaught)

    /** Staging keeps its tokens in a store of its own. */
    private val tokenStore = DataStoreTokenStore(
        if (staging) context.applicationContext.stagingAuthStore
        else context.applicationContext.authStore,
        scope,
    )

    /**
     * Auth calls use this client without the interceptor or authenticator, so a 401 from an auth
     * endpoint does not call back into authRepository.
     */
    private val plainClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * This must be built before apiClient because the authenticator below needs it.
     */
    private val authRepository = AuthRepository(retrofit(plainClient).create(AuthApi::class.java), tokenStore)

    /**
     * newBuilder shares the connection pool and dispatcher with plainClient and keeps its 15
     * second connect timeout.
     */
    private val apiClient = plainClient.newBuilder()
        .addInterceptor(AuthInterceptor(tokenStore))
        .authenticator(TokenAuthenticator(authRepository))
        .build()

    // Streamed responses can arrive slowly, so reads get a longer timeout.
    private val streamClient = apiClient.newBuilder()
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    private val api = retrofit(apiClient).create(BuldukApi::class.java)

    private val pushRegistrar = PushRegistrar(api, ensureSignedIn = authRepository::ensureSignedIn, currentToken = ::fcmToken)

    /** Prompt state is per install, shared by staging and production. */
    val notificationPrompt = NotificationPrompt(context.applicationContext.settingsStore)

    /**
     * Properties initialize in declaration order, and the bound reference reads notificationPrompt
     * right here, so it must be declared above.
     */
    val productRepository: ProductRepository =
        DefaultProductRepository(
            api = api,
            ensureSignedIn = { authRepository.ensureSignedIn() },
            onSaved = notificationPrompt::onSaved,
        )

    /**
     * ChatStream is handed the client and base URL directly rather than Retrofit, so it gets the
     * 120 second read timeout.
     */
    val chatRepository: ChatRepository =
        DefaultChatRepository(
            auth = authRepository,
            api = api,
            stream = ChatStream(streamClient, baseUrl),
            products = productRepository,
        )

    val historyRepository: HistoryRepository = DefaultHistoryRepository(authRepository, api)

    val purchasesRepository: PurchasesRepository = DefaultPurchasesRepository(authRepository, api)

    /** Chat's suggestions, cached per language in preferences of their own. */
    val suggestionsRepository = SuggestionsRepository(
        api = api,
        ensureSignedIn = authRepository::ensureSignedIn,
        prefs = context.applicationContext.getSharedPreferences("suggestions", Context.MODE_PRIVATE),
    )

    /** A counter, bumped whenever the session is reset so observers can re-fetch. */
    private val _session = MutableStateFlow(0)
    val session: StateFlow<Int> = _session.asStateFlow()

    /**
     * The callbacks read productRepository and _session only when they run, but both are already
     * initialized by then.
     */
    val accountRepository: AccountRepository =
        DefaultAccountRepository(
            api = api,
            auth = authRepository,
            onSignedIn = { registerPushToken() },
            onSessionReset = {
                // Clear the old identity's data, tell observers to re-fetch under the new
                // session, then register the device token against it.
                productRepository.reset()
                _session.update { it + 1 }
                registerPushToken()
            },
        )

    /** Signs in and registers the push token in the background; a network failure skips registration. */
    fun warmUp() {
        // Only an IOException skips registration; any other failure reaches onUncaught and is
        // logged.
        scope.launch {
            try {
                authRepository.ensureSignedIn()
            } catch (e: IOException) {
                return@launch
            }
            pushRegistrar.register()
        }
    }

    /** Registers the device's push token in the background. */
    fun registerPushToken(token: String? = null) {
        // Nothing is reported to the caller; a failure is only logged by onUncaught.
        scope.launch { pushRegistrar.register(token) }
    }

    private fun retrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(buldukJson.asConverterFactory("application/json".toMediaType()))
            .build()

    private companion object {
        const val TAG = "Bulduk"
    }
}

/**
 * A corrupt file is replaced with empty preferences, so stored tokens are lost and a fresh sign-in
 * follows. Each file name must have only one DataStore in the process.
 */
private val Context.authStore by preferencesDataStore(
    name = "auth",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

// Staging tokens are kept apart from production ones.
private val Context.stagingAuthStore by preferencesDataStore(
    name = "auth-staging",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

private val Context.settingsStore by preferencesDataStore(
    name = "settings",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
