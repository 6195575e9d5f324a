/*
 * Holds one equalizer band's centre frequency and its gain range and current gain in hundredths of
 * a decibel.
 */
package com.example.data.model

data class EqualizerBand(
    val bandIndex: Short,
    val centerFreqHz: Int,
    val minGainMb: Short = -1500, // Default -15dB
    val maxGainMb: Short = 1500,  // Default +15dB
    val currentGainMb: Short = 0
) {
    fun getCenterFreqFormatted(): String {
        return when {
            // Integer division truncates, so 1500 Hz shows as "1 kHz".
            centerFreqHz >= 1000 -> "${centerFreqHz / 1000} kHz"
            else -> "$centerFreqHz Hz"
        }
    }
}
