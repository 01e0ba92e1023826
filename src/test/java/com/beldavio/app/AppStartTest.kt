package com.beldavio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnChatWithGreetingAndTabs() {
        compose.onNodeWithText("Merhaba! Ne arıyorsun?").assertExists()
        listOf("Sohbet", "Kaydedilenler", "Alışverişler", "Profil").forEach {
            compose.onNodeWithText(it).assertExists()
        }
    }
}
