/*
 * Holds the whole audio-effects state as one immutable value with defaults, so a change means
 * building a new instance, for example with copy(). By default the equalizer is on, the preset is
 * "Normal" and all five bands sit at 0 mB, matching the all-zero "Normal" preset; speed and pitch
 * start at 1.0, balance at 0.0 and both sleep-timer fields at 0.
 */
package com.example.data.model

/**
 * Overall equalizer and audio effects state
 */
data class EqualizerState(
    val isEnabled: Boolean = true,
    val currentPreset: String = "Normal",
    // Level range arguments are left at the band's defaults
    val bands: List<EqualizerBand> = listOf(
        EqualizerBand(0, 60, currentGainMb = 0),
        EqualizerBand(1, 230, currentGainMb = 0),
        EqualizerBand(2, 910, currentGainMb = 0),
        EqualizerBand(3, 3600, currentGainMb = 0),
        EqualizerBand(4, 14000, currentGainMb = 0)
    ),
    val bassBoost: Int = 0,
    val virtualizer: Int = 0,
    val playbackSpeed: Float = 1.0f,
    val playbackPitch: Float = 1.0f,
    val audioBalance: Float = 0.0f,
    val sleepTimerMinutes: Int = 0,
    val sleepTimerRemainingSeconds: Int = 0
) {
    /**
     * Same ten name and gain pairs as EqualizerPreset.DEFAULT_PRESETS, built as separate
     * instances; data-class equality still makes matching entries compare equal.
     */
    companion object {
        // Predefined EQ presets
        val DEFAULT_PRESETS = listOf(
            EqualizerPreset("Normal", listOf(0, 0, 0, 0, 0)),
            EqualizerPreset("Bass Boost", listOf(600, 400, 100, 0, -100)),
            EqualizerPreset("Rock", listOf(450, 250, -100, 250, 450)),
            EqualizerPreset("Pop", listOf(-150, 150, 450, 200, -150)),
            EqualizerPreset("Jazz", listOf(300, 150, -150, 150, 300)),
            EqualizerPreset("Classical", listOf(400, 250, -100, 300, 350)),
            EqualizerPreset("Hip Hop", listOf(600, 300, 0, 200, 400)),
            EqualizerPreset("Vocal Boost", listOf(-200, 100, 600, 400, 0)),
            EqualizerPreset("Acoustic", listOf(350, 200, 100, 250, 350)),
            EqualizerPreset("Electronic", listOf(500, 350, 0, 300, 500))
        )
    }
}
