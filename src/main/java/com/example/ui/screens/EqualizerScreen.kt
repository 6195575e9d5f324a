/*
 * Draws the equalizer and sound-effect controls from the view model's playback state and sends
 * every slider, switch and chip change straight to the player engine. Settings are written only
 * when a change ends: the finish callbacks re-read the engine's own state flow and copy that value
 * into settings through updateSettings. So a drag calls the engine on every step but stores one
 * value at the end. LabeledSlider keeps this split by wiring onChange to the slider's
 * onValueChange and onDone to onValueChangeFinished.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.EqualizerPreset
import com.example.ui.MusicViewModel
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The Equalizer tab: every change reaches the engine at once and is stored in the settings. */
@Composable
fun EqualizerScreen(viewModel: MusicViewModel) {
    // Drives only what is drawn; the values stored in settings come from now() instead.
    val state by viewModel.playbackState.collectAsState()
    val eq = state.equalizerState
    // Live changes go to the engine directly rather than through the view model.
    val engine = viewModel.repository.playerEngine
    // Read when a change ends, not when the slider was last drawn.
    fun now() = engine.playbackState.value.equalizerState
    // Stores the current preset name and every band gain in millibels as one comma-separated
    // string, in band order; gains of -300, 0 and 450 are stored as "-300,0,450". The bands are
    // read inside the update lambda, so the stored values are the ones the engine holds at that
    // moment.
    fun storeBands() = viewModel.updateSettings {
        val bands = now()
        it.copy(equalizerPreset = bands.currentPreset, equalizerBands = bands.bands.joinToString(",") { b -> b.currentGainMb.toString() })
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Equalizer", color = MaterialTheme.colorScheme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The checked state comes from eq.isEnabled, so the switch moves only once the engine
            // reports the change back through the playback state.
            Switch(
                checked = eq.isEnabled,
                onCheckedChange = { engine.setEqualizerEnabled(it) },
                modifier = Modifier.semantics { contentDescription = "Equalizer Enabled" }
            )
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A chip counts as selected when its name equals the engine's currentPreset.
            // storeBands runs after applyPreset, so its read of the engine state comes after the
            // preset was applied.
            EqualizerPreset.DEFAULT_PRESETS.forEach { preset ->
                FilterChip(
                    selected = eq.currentPreset == preset.name,
                    onClick = {
                        engine.applyPreset(preset)
                        storeBands()
                    },
                    label = { Text(preset.name) }
                )
            }
        }
        // Gains are in millibels and shown in decibels: 450 shows "+4.5 dB" and -120 shows "-1.2
        // dB". The slider's float is truncated to an Int and then to a Short, so 449.7 is sent as
        // 449. The bands are stored only when the drag ends.
        eq.bands.forEach { band ->
            LabeledSlider(
                label = band.getCenterFreqFormatted(),
                valueText = "%+.1f dB".format(band.currentGainMb / 100f),
                value = band.currentGainMb.toFloat(),
                range = band.minGainMb.toFloat()..band.maxGainMb.toFloat(),
                onChange = { engine.setBandLevel(band.bandIndex.toInt(), it.toInt().toShort()) },
                onDone = { storeBands() }
            )
        }
        // Strength runs from 0 to 1000 and is shown as a percentage by integer division, so 555
        // shows "55%".
        LabeledSlider("Bass Boost", "${eq.bassBoost / 10}%", eq.bassBoost.toFloat(), 0f..1000f,
            { engine.setBassBoost(it.toInt()) }, { viewModel.updateSettings { s -> s.copy(bassBoostStrength = now().bassBoost) } })
        LabeledSlider("Virtualizer", "${eq.virtualizer / 10}%", eq.virtualizer.toFloat(), 0f..1000f,
            { engine.setVirtualizer(it.toInt()) }, { viewModel.updateSettings { s -> s.copy(virtualizerStrength = now().virtualizer) } })
        // Speed and pitch run from 0.5 to 2.0 and show two decimals, so 1.25 shows "1.25x".
        LabeledSlider("Speed", "%.2fx".format(eq.playbackSpeed), eq.playbackSpeed, 0.5f..2f,
            { engine.setPlaybackSpeed(it) }, { viewModel.updateSettings { s -> s.copy(playbackSpeed = now().playbackSpeed) } })
        LabeledSlider("Pitch", "%.2fx".format(eq.playbackPitch), eq.playbackPitch, 0.5f..2f,
            { engine.setPlaybackPitch(it) }, { viewModel.updateSettings { s -> s.copy(playbackPitch = now().playbackPitch) } })
        // Balance runs from -1 to 1 and always shows its sign, so 0.5 shows "+0.50" and 0 shows
        // "+0.00".
        LabeledSlider("Balance", "%+.2f".format(eq.audioBalance), eq.audioBalance, -1f..1f,
            { engine.setAudioBalance(it) }, { viewModel.updateSettings { s -> s.copy(audioBalance = now().audioBalance) } })
    }
}

/** A slider named [label] for screen readers and tests; [onDone] runs when a change ends. */
@Composable
private fun LabeledSlider(
    label: String,
    valueText: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onChange: (Float) -> Unit,
    onDone: () -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = MaterialTheme.colorScheme.textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(valueText, color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
    }
    // onValueChange fires on every drag step, while onValueChangeFinished fires once when the drag
    // or tap ends.
    Slider(
        value = value,
        onValueChange = onChange,
        onValueChangeFinished = onDone,
        valueRange = range,
        modifier = Modifier.semantics { contentDescription = label }
    )
}
