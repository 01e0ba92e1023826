/*
 * Runs the profile, sign-in, sign-out/delete and server-switch flows against the stub, checking
 * both the screens and the account held by the app's container. asGuest clears the shadowed Google
 * account and signs out before each test, because the session outlives a test. Most taps go
 * through click, which waits for the text and fires the click action on the last clickable match.
 * me reads the current account through the repository, so screen state can be compared with it.
 */
package com.beldavio.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.beldavio.app.push.BuldukMessagingService
import com.beldavio.stub.GoogleAccountShadow
import java.security.Permission
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 10, 11 and 14: profile, sign-in, sign-out/delete and the server switch. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val stub = TestBackend.stub

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BuldukApp).container

    /** The session outlives a test: each one starts as a guest. */
    @Before
    fun asGuest() {
        GoogleAccountShadow.account = null
        // With no account set, a Google sign-in attempt fails until a test assigns one.
        runBlocking { container.accountRepository.signOut() }
    }

    private fun click(text: String) {
        compose.waitFor(text)
        // By its click action: sheets and long screens may put the node outside the window.
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Saves the open sheet and waits until it has closed. */
    private fun save() {
        click("Kaydet")
        // Saving is done once no Kaydet node remains, meaning the sheet has closed; the wait
        // allows up to 10 000 ms.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Kaydet")).fetchSemanticsNodes().isEmpty() }
    }

    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    private fun me() = runBlocking { container.accountRepository.me() }

    @Test
    fun profileSavesSizesBrandsStoresAndAlerts() {
        click("Profil")
        compose.waitFor("Misafir")
        compose.onNodeWithText("Sürüm 0.1.0 (112)").assertExists()
        click("Beden ekle")
        click("M")
        save()
        compose.waitFor("Üst: M")
        click("Favori markalar")
        click("Nike")
        save()
        compose.waitFor("Nike")
        click("Tercih edilen mağazalar")
        click("Amazon")
        click("Trendyol")
        save()
        compose.waitFor("2 mağaza")
        // me() asks the repository for the account, so the saved choices must show there as well
        // as on screen.
        val prefs = me().preferences
        assertEquals("M", prefs.sizes.tops)
        assertEquals(listOf("Nike"), prefs.favoriteBrands.fashion)
        assertEquals(listOf("Amazon", "Trendyol"), prefs.preferredStores)
        // Price alerts save at once; turned on without permission, they ask for it.
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Read before the taps: whether the app has already asked persists across tests and
        // decides which of the two outcomes to expect.
        val askedBefore = runBlocking { container.notificationPrompt.asked() }
        click("Fiyat uyarıları")
        // Alerts start on here: the first tap turns them off and the second back on, true → false
        // → true, and the turning on is what prompts.
        compose.waitUntilIdle { !me().priceAlerts }
        click("Fiyat uyarıları")
        compose.waitUntilIdle { me().priceAlerts }
        // The prompt reads its DataStore flag before it acts, so wait for the request.
        val activity = shadowOf(compose.activity)
        if (askedBefore) {
            compose.waitUntilIdle { activity.peekNextStartedActivity() != null }
            // Once it has asked, the app sends the user to the app's notification settings instead
            // of asking again.
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, activity.nextStartedActivity.action)
        } else {
            compose.waitUntilIdle { activity.lastRequestedPermission != null }
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, activity.lastRequestedPermission.requestedPermissions.single())
        }
        click("Dil")
        val language = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.action)
        assertEquals("package:com.beldavio.app", language.dataString)
    }

    @Test
    fun aFailedLoadShowsRetry() {
        // Stopping the stub before the profile opens makes its first load fail; restarting it lets
        // the retry load the guest profile.
        stub.stop()
        click("Profil")
        compose.waitFor("Profil yüklenemedi")
        stub.start()
        click("Tekrar dene")
        compose.waitFor("Misafir")
    }

    @Test
    fun emailSignInChecksTheAddressAndCodeThenSignsIn() {
        // Registers a push token while still a guest, so the last assertion can check that it
        // moved to the new account.
        Robolectric.setupService(BuldukMessagingService::class.java).onNewToken("token-before-sign-in")
        click("Profil")
        click("Giriş yap")
        click("E-posta ile devam et")
        // An incomplete address only gets the validation message; the text input below appends the
        // domain to what is already typed.
        type("ayse@")
        click("Kod gönder")
        compose.waitFor("Geçerli bir e-posta adresi gir.")
        type("example.com")
        click("Kod gönder")
        compose.waitFor("ayse@example.com adresine 6 haneli bir kod gönderdik.")
        compose.onNodeWithText("Kodu tekrar gönder (60 sn)").assertExists()
        val code = stub.lastCode("ayse@example.com")!!
        // Picks a code sure to differ from the real one: if that is 111111 the wrong try is
        // 222222, else 111111.
        type(if (code == "111111") "222222" else "111111")
        compose.waitFor("Kod hatalı. Tekrar dene.")
        // The placeholder showing again means the field was emptied after the wrong code, so the
        // real code goes into an empty field.
        compose.onNodeWithText("6 haneli kod").assertExists()
        type(code)
        compose.waitFor("Giriş yapıldı.")
        compose.waitFor("E-posta ile giriş yapıldı")
        compose.onNodeWithText("ayse@example.com").assertExists()
        // The device's push token now belongs to the account.
        assertTrue("token-before-sign-in" in stub.users.values.single { it.methods.contains("email" to "ayse@example.com") }.pushTokens)
    }

    @Test
    fun googleSignInGoesThroughCredentialManager() {
        click("Profil")
        click("Giriş yap")
        click("Google ile devam et")
        compose.waitFor("Google ile giriş yapılamadı.")
        GoogleAccountShadow.account = "mert@example.com"
        click("Google ile devam et")
        compose.waitFor("Google ile giriş yapıldı")
        compose.onNodeWithText("mert@example.com").assertExists()
        assertFalse(me().anonymous)
    }

    @Test
    fun signOutAndDeleteStartAnonymouslyOnChatAndAFailedDeleteKeepsTheSession() {
        GoogleAccountShadow.account = "deniz@example.com"
        click("Profil")
        click("Giriş yap")
        click("Google ile devam et")
        compose.waitFor("Google ile giriş yapıldı")
        click("Çıkış yap")
        compose.waitFor("Merhaba! Ne arıyorsun?")
        click("Profil")
        compose.waitFor("Misafir")
        // The guest id taken after sign-out; a failed delete must keep it, and a successful one
        // must remove that user from the stub.
        val guest = me().userId
        click("Hesabı sil")
        compose.waitFor("Hesap silinsin mi?")
        stub.stop()
        click("Sil")
        compose.waitFor("İşlem tamamlanamadı. Tekrar dene.")
        stub.start()
        assertEquals(guest, me().userId)
        click("Hesabı sil")
        click("Sil")
        compose.waitFor("Merhaba! Ne arıyorsun?")
        assertTrue(stub.user(guest) == null)
    }

    @Test
    fun sevenTapsOnTheVersionSwitchToStagingAndRelaunch() {
        click("Profil")
        compose.waitFor("Sürüm 0.1.0 (112)")
        repeat(7) { compose.onNodeWithText("Sürüm 0.1.0 (112)").performSemanticsAction(SemanticsActions.OnClick) }
        compose.waitFor("Test sunucusuna geç")
        // Server.switch ends the process after the relaunch; here that exit is refused.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit($status)")
            override fun checkPermission(perm: Permission) = Unit
        })
        try {
            val exit = runCatching { compose.onNodeWithText("Değiştir").performClick() }.exceptionOrNull()
            // The SecurityException may arrive wrapped, so the cause chain is walked from the
            // caught exception.
            assertTrue(generateSequence(exit) { it.cause }.any { it is SecurityException })
        } finally {
            // Removing the manager in finally keeps a failed assertion from leaving exits blocked
            // for later tests.
            System.setSecurityManager(null)
        }
        assertTrue(Server.usesStaging(compose.activity))
        val relaunch = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // Masks the flags so only these two are compared; the relaunch must start a new task and
        // clear the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // The process is not ended here, so recreating the activity is what shows the app under
        // the staging server.
        compose.activity.recreate()
        click("Profil")
        compose.waitFor("Sürüm 0.1.0 (112) · Test sunucusu")
    }
}
