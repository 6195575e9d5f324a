/*
 * Starts MainActivity under Robolectric and checks that the six tab buttons are shown and that the
 * library fills with the four sample tracks on first start.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.example.ui.MainTab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app on its host, as README's start command does. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsSixTabsAndFillsLibraryWithSamples() {
        listOf("Player", "Library", "Playlists", "Equalizer", "FTP Cloud", "Settings").forEach {
            // hasClickAction limits the match to the tab itself, so a screen title with the same
            // text does not count.
            composeRule.onNode(hasText(it) and hasClickAction()).assertIsDisplayed()
        }
        assertEquals(6, MainTab.entries.size)
        // The sample tracks may be stored after the first frame, so the count is checked through
        // eventually.
        composeRule.eventually { composeRule.storedTracks().size == 4 }
        assertEquals(
            setOf("Cosmic Drift", "Midnight Groove", "Electric Horizon", "Ambient Sunset"),
            composeRule.storedTracks().map { it.title }.toSet()
        )
    }
}
