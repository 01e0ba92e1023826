/*
 * Robolectric tests for the sign-in and profile view models and for the profile screen's pure
 * helpers. A fake AccountRepository counts email starts and deletes, and while failure is set it
 * throws that failure from the sign-in calls. The view models run on a StandardTestDispatcher
 * installed as Main, so runCurrent and advanceTimeBy drive their coroutines and virtual clock.
 * Main is reset after each test.
 */
package com.beldavio.app.ui.profile

import com.beldavio.app.data.account.AccountRepository
import com.beldavio.app.data.api.FavoriteBrands
import com.beldavio.app.data.api.Me
import com.beldavio.app.data.api.PreferenceOptions
import com.beldavio.app.data.api.PreferencesPatch
import com.beldavio.app.data.api.SignInMethod
import com.beldavio.app.data.api.Sizes
import com.beldavio.app.push.PermissionStep
import com.beldavio.app.push.permissionStep
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

// Robolectric: Dispatchers.setMain outside the Android host breaks the sandbox of later tests.
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /**
     * runTest and Main share this one dispatcher's scheduler, so delays inside the view models
     * move with advanceTimeBy.
     */
    private val main = StandardTestDispatcher()
    /**
     * While non-null, this is thrown by startEmailSignIn, verifyEmailSignIn and signInWithGoogle.
     */
    private var failure: Exception? = null
    private var starts = 0
    private var deletes = 0

    private val account = object : AccountRepository {
        // Calls these tests never make throw.
        override suspend fun me() = throw UnsupportedOperationException()
        override suspend fun updatePreferences(patch: PreferencesPatch) = throw UnsupportedOperationException()
        override suspend fun preferenceOptions() = PreferenceOptions()
        override suspend fun setPriceAlerts(enabled: Boolean) = throw UnsupportedOperationException()
        override suspend fun startEmailSignIn(email: String) { starts++; failure?.let { throw it } }
        override suspend fun verifyEmailSignIn(email: String, code: String) { failure?.let { throw it } }
        override suspend fun signInWithGoogle(idToken: String) { failure?.let { throw it } }
        override suspend fun signOut() = Unit
        override suspend fun deleteAccount() { deletes++ }
    }

    /**
     * Builds the Retrofit HttpException a failed call with this status would raise, with an empty
     * body.
     */
    private fun http(code: Int) = HttpException(Response.error<Unit>(code, "".toResponseBody()))

    @After
    fun restoreMain() = Dispatchers.resetMain()

    @Test
    fun signInErrorsMapToTheirMessagesAndTheResendWaitsAMinute() = runTest(main) {
        Dispatchers.setMain(main)
        val signIn = SignInViewModel(account)
        signIn.useEmail()
        signIn.onEmailChange("ayse@example.com")
        // Each failure maps to its message and keeps the flow at email entry: 422 gives an invalid
        // email, 429 a wait, and both 500 and IOException a network error.
        for ((error, expected) in listOf(http(422) to SignInError.INVALID_EMAIL, http(429) to SignInError.WAIT, http(500) to SignInError.NETWORK, IOException() to SignInError.NETWORK)) {
            failure = error
            signIn.sendCode()
            runCurrent()
            assertEquals(expected, signIn.state.value.error)
            assertEquals(SignInStep.EMAIL, signIn.state.value.step)
        }
        failure = null
        // With no failure the code is sent and a 60-second resend countdown starts.
        signIn.sendCode()
        runCurrent()
        assertEquals(60, signIn.state.value.resendIn)
        signIn.sendCode()
        // The send made during the countdown never reaches the repository: four failed starts plus
        // one success make 5.
        assertEquals(5, starts)
        // Just over a minute of virtual time brings the countdown to zero.
        advanceTimeBy(60_001)
        assertEquals(0, signIn.state.value.resendIn)
        // Non-digits are dropped; the sixth digit verifies; a rejected code is cleared.
        failure = http(401)
        signIn.onCodeChange("12a34 56")
        runCurrent()
        // The 401 maps to WRONG_CODE.
        assertEquals(SignInError.WRONG_CODE, signIn.state.value.error)
        assertEquals("", signIn.state.value.code)
        signIn.google("token")
        runCurrent()
        // A failed Google sign-in has its own error, separate from the email errors.
        assertEquals(SignInError.GOOGLE_FAILED, signIn.state.value.error)
        failure = null
        signIn.google("token")
        runCurrent()
        // A successful Google sign-in marks the flow done.
        assertTrue(signIn.state.value.done)
    }

    @Test
    fun aSucceededAccountActionLeavesTheNextOneFree() = runTest(main) {
        Dispatchers.setMain(main)
        val profile = ProfileViewModel(account)
        profile.signOut()
        runCurrent()
        // The earlier sign-out has finished, so the delete still runs and is not blocked as if an
        // action were in progress.
        profile.deleteAccount()
        runCurrent()
        assertEquals(1, deletes)
    }

    @Test
    fun accountLineSizesAndBrands() {
        // An anonymous user gets an empty account line even with a method listed.
        assertEquals(AccountLine(null, null), accountLine(Me("u", anonymous = true, signInMethods = listOf(SignInMethod("google", "a@x")))))
        val me = Me("u", anonymous = false, signInMethods = listOf(SignInMethod("google"), SignInMethod("email", "a@x")))
        // The email comes from the email method, while the provider shown is Google.
        assertEquals(AccountLine("a@x", Provider.GOOGLE), accountLine(me))
        // A provider name with no known match gives OTHER.
        assertEquals(Provider.OTHER, accountLine(me.copy(signInMethods = listOf(SignInMethod("phone")))).provider)
        // The blank bottoms size is skipped, so only tops and shoes make chips.
        assertEquals(listOf(SizeSlot.TOPS to "M", SizeSlot.SHOES to "42"), sizeChips(Sizes(tops = "M", bottoms = " ", shoes = "42")))
        // Brands from both groups are merged without duplicates, so Nike counts once. The first
        // two are named and the rest counted: four brands give Nike, Zara +2.
        assertEquals("Nike, Zara +2", brandsSummary(FavoriteBrands(listOf("Nike", "Zara", "Mavi"), listOf("Nike", "Apple"))))
        // No brands at all gives null.
        assertNull(brandsSummary(FavoriteBrands()))
    }

    @Test
    fun choicesKeepTheServersOrderAndCasingUnderTheCap() {
        val offered = listOf("Adidas", "Nike", "Puma")
        // Adding adidas stores Adidas, the server's spelling, and nike becomes Nike. Offered
        // choices come first, in the offered order, and then the others.
        assertEquals(listOf("Adidas", "Nike", "Eski"), toggleChoice(listOf("Eski", "nike"), "adidas", offered, 5))
        // NIKE removes Nike, ignoring case.
        assertEquals(listOf("Eski"), toggleChoice(listOf("Eski", "Nike"), "NIKE", offered, 5))
        // At a cap of 1 the new choice is refused and the list stays as it is.
        assertEquals(listOf("Nike"), toggleChoice(listOf("Nike"), "Puma", offered, 1))
        // Chosen values that are not offered come first, then the offered list; nike is matched to
        // Nike and not added twice.
        assertEquals(listOf("Eski", "Adidas", "Nike", "Puma"), choicesWith(offered, listOf("nike", "Eski")))
        // Tapping the chosen size clears it, and tapping another size replaces it.
        assertEquals("", toggleSize("M", "M"))
        assertEquals("L", toggleSize("M", "L"))
    }

    @Test
    fun permissionStepAsksOnceThenSendsToSettings() {
        // With notifications enabled, no step is needed.
        assertNull(permissionStep(enabled = true, sdk = 35, askedBefore = false, rationale = false))
        // On SDK 32, which has no notification permission dialog, the user is sent to settings.
        assertEquals(PermissionStep.SETTINGS, permissionStep(enabled = false, sdk = 32, askedBefore = false, rationale = false))
        assertEquals(PermissionStep.DIALOG, permissionStep(enabled = false, sdk = 35, askedBefore = false, rationale = false))
        // Asked before with a rationale still shows the dialog. Asked before without one means the
        // dialog can no longer help, so the step is settings.
        assertEquals(PermissionStep.DIALOG, permissionStep(enabled = false, sdk = 35, askedBefore = true, rationale = true))
        assertEquals(PermissionStep.SETTINGS, permissionStep(enabled = false, sdk = 35, askedBefore = true, rationale = false))
    }
}
