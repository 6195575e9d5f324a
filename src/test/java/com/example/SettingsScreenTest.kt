/*
 * Drives the Settings tab of MainActivity through Compose semantics and checks that each setting
 * is both stored through the repository's DAO and changes what the app does. The checks cover the
 * status bar colour, the player engine's position, and the engine's current track under simulated
 * accelerometer events. Stored values and engine state are read straight from the app object
 * rather than from the screen.
 */
package com.example

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.LightBackground
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every read returns the engine's playback state at that moment rather than a
     * snapshot from when the test began.
     */
    private val state get() = rule.app.playerEngine.playbackState.value
    /**
     * runBlocking lets the plain test body read stored settings. Callers use ?. because the result
     * can be null.
     */
    private fun stored() = runBlocking { rule.app.repository.dao.getUserSettingsSync() }

    @Before
    fun openSettings() {
        // Runs before the tab is opened, so every test starts on Settings with this track setup
        // already in place.
        givenTracksLast(60_000)
        rule.openTab("Settings")
    }

    @Test
    fun themeSwitchRecoloursAndIsStored() {
        // Checks the dark starting state first, so the later match with the light colour proves
        // the switch took effect.
        assertEquals(DarkBackground.toArgb(), rule.activity.window.statusBarColor)
        rule.onNodeWithText("Light").performClick()
        // The stored value and the visible colour are awaited one after the other, so a failure
        // shows whether saving or recolouring went wrong.
        rule.eventually { stored()?.themeMode == "LIGHT" }
        rule.eventually { rule.activity.window.statusBarColor == LightBackground.toArgb() }
    }

    @Test
    fun seekStepSetsHowFarForwardMoves() {
        // SetProgress moves the slider straight to 12 without simulating a drag.
        rule.onNodeWithContentDescription("Seek Step").performSemanticsAction(SemanticsActions.SetProgress) { it(12f) }
        rule.eventually { stored()?.seekStepSeconds == 12 }
        rule.waitForText("Seek Step: 12 s")
        rule.playSamples()
        rule.openTab("Player")
        val before = state.progressMs
        rule.inList(hasContentDescription("Forward")).performClick()
        // Forward should add exactly 12 s. The extra 300 ms allows for playback running between
        // the read and the click, so a start at 5_000 ms passes anywhere from 17_000 to 17_300.
        assertTrue(state.progressMs - before in 12_000L..12_300L)
    }

    private fun shake() {
        val sensorManager = rule.activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // A single reading of 30 on the z axis stands in for a shake. The !! fails unless an
        // accelerometer was registered first.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer!!).setValues(floatArrayOf(0f, 0f, 30f)).build()
        )
    }

    @Test
    fun shakeSkipsToTheNextTrackOnlyWhenOn() {
        val sensorManager = rule.activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers an accelerometer so that getDefaultSensor in shake finds one.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        rule.playSamples()
        shake()
        // With Shake to Skip still off, the shake must leave playback on the first track.
        assertEquals(0, state.currentIndex)

        rule.onNodeWithContentDescription("Shake to Skip").performClick()
        // Waits for the sensitivity slider to appear, which happens only after the toggle is on.
        rule.waitForText("Shake Sensitivity", substring = true)
        rule.onNodeWithContentDescription("Shake Sensitivity").performSemanticsAction(SemanticsActions.SetProgress) { it(2.5f) }
        rule.eventually { stored()?.shakeSensitivity == 2.5f }
        shake()
        // The same reading that did nothing before must now move playback to index 1.
        rule.eventually { state.currentIndex == 1 }
    }
}
