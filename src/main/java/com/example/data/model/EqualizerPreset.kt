/*
 * Defines a named preset as a list of per-band gains in millibels, where 100 mB is 1 dB, so 600 is
 * a 6 dB boost and -100 a 1 dB cut. The companion holds ten built-in presets, each with five
 * gains, one per band index, which matches the five default bands in EqualizerState.
 */
package com.example.data.model

/**
 * Represents a saved equalizer preset with band configuration
 */
data class EqualizerPreset(
    val name: String,
    val gainsMb: List<Short>  // Gain in millibels (MB) for each band
) {
    /**
     * Preset names are unique within this list, so a preset can be picked by name; "Normal" is all
     * zeros, which leaves every band flat.
     */
    companion object {
        // Default EQ presets
        val DEFAULT_PRESETS = listOf(
            EqualizerPreset(
                name = "Normal",
                gainsMb = listOf(0, 0, 0, 0, 0)
            ),
            EqualizerPreset(
                name = "Bass Boost",
                gainsMb = listOf(600, 400, 100, 0, -100) // Boost low, cut high
            ),
            EqualizerPreset(
                name = "Rock",
                gainsMb = listOf(450, 250, -100, 250, 450)
            ),
            EqualizerPreset(
                name = "Pop",
                gainsMb = listOf(-150, 150, 450, 200, -150)
            ),
            EqualizerPreset(
                name = "Jazz",
                gainsMb = listOf(300, 150, -150, 150, 300)
            ),
            EqualizerPreset(
                name = "Classical",
                gainsMb = listOf(400, 250, -100, 300, 350)
            ),
            EqualizerPreset(
                name = "Hip Hop",
                gainsMb = listOf(600, 300, 0, 200, 400)
            ),
            EqualizerPreset(
                name = "Vocal Boost",
                gainsMb = listOf(-200, 100, 600, 400, 0)
            ),
            EqualizerPreset(
                name = "Acoustic",
                gainsMb = listOf(350, 200, 100, 250, 350)
            ),
            EqualizerPreset(
                name = "Electronic",
                gainsMb = listOf(500, 350, 0, 300, 500)
            )
        )
    }
}
