/*
 * Robolectric tests that launch MainActivity against the test backend and check the first screen.
 * They check the greeting and the four tab labels, then that the backend's suggestions replace the
 * bundled ones once loaded.
 */
package com.beldavio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Runs before the compose rule property below is initialised, so the stub is set up before the
     * activity launches.
     */
    init {
        TestBackend.stub
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnChatWithGreetingAndTabs() {
        // The greeting is present only while the chat has no items and is not streaming.
        compose.onNodeWithText("Merhaba! Ne arıyorsun?").assertExists()
        listOf("Sohbet", "Kaydedilenler", "Alışverişler", "Profil").forEach {
            compose.onNodeWithText(it).assertExists()
        }
    }

    @Test
    fun showsTheBackendsSuggestionsOnceLoaded() {
        // Built by the stub from its catalog: the top-rated brand of each category.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Sony kablosuz kulaklık")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Nike spor ayakkabı").assertExists()
    }
}
