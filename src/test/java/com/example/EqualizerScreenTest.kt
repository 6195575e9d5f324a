/*
 * Compose tests that work the Equalizer tab and check where each change lands: the player engine's
 * live equalizer state, read through eq, and the user settings row read back from the repository's
 * DAO. openEqualizer runs before every test, so each one starts on the Equalizer tab.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import com.example.data.model.EqualizerPreset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EqualizerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The getter reads the playback state again on every access, so an assertion sees the value
     * after the latest action and not one captured earlier.
     */
    private val eq get() = rule.app.playerEngine.playbackState.value.equalizerState
    private fun stored() = runBlocking { rule.app.repository.dao.getUserSettingsSync() }

    @Before
    fun openEqualizer() = rule.openTab("Equalizer")

    /**
     * The value is given in the slider's own units, such as -600 for a band gain or 1.5 for speed,
     * and performScrollTo brings the slider on screen first.
     */
    private fun slide(label: String, value: Float) =
        rule.onNode(hasContentDescription(label)).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    @Test
    fun presetSetsTheFiveGains() {
        rule.onNodeWithText("Rock").performScrollTo().performClick()
        val rock = EqualizerPreset.DEFAULT_PRESETS.single { it.name == "Rock" }
        assertEquals(rock.gainsMb, eq.bands.map { it.currentGainMb })
        rule.onNodeWithText("-1.0 dB").assertExists()
        // The stored band string holds the preset gains in band order, and its middle entry, -100,
        // matches the -1.0 dB label checked above.
        rule.eventually { stored()?.equalizerBands == "450,250,-100,250,450" }
    }

    @Test
    fun sliderChangesReachTheEngineAndAreStored() {
        slide("60 Hz", -600f)
        assertEquals((-600).toShort(), eq.bands[0].currentGainMb)
        slide("Bass Boost", 700f)
        slide("Speed", 1.5f)
        slide("Balance", -0.5f)
        assertEquals(700, eq.bassBoost)
        rule.eventually {
            // Once a band slider is moved by hand, the preset name is stored as Custom.
            stored()?.let { it.bassBoostStrength == 700 && it.playbackSpeed == 1.5f && it.audioBalance == -0.5f && it.equalizerPreset == "Custom" } == true
        }
    }

    @Test
    fun aNewStartAppliesTheStoredPresetAndStrengths() {
        rule.onNodeWithText("Jazz").performScrollTo().performClick()
        slide("Virtualizer", 400f)
        slide("Pitch", 1.25f)
        rule.eventually { stored()?.let { it.virtualizerStrength == 400 && it.playbackPitch == 1.25f } == true }

        // Running onCreate again makes the app start over from what was stored, so the preset,
        // virtualizer and pitch read back here come from storage.
        rule.app.onCreate()
        rule.eventually { eq.currentPreset == "Jazz" && eq.virtualizer == 400 && eq.playbackPitch == 1.25f }
        assertEquals(EqualizerPreset.DEFAULT_PRESETS.single { it.name == "Jazz" }.gainsMb, eq.bands.map { it.currentGainMb })
    }
}
