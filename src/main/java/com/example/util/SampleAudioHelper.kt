package com.example.util

import android.content.Context
import com.example.data.model.Track
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a fixed set of synthesized WAV demo tracks and returns them in the order of demoConfigs.
 */
object SampleAudioHelper {

    /**
     * Generates synthesized WAV sample files on Dispatchers.IO,
     * caches them under a local directory, and returns them as Tracks.
     */
    suspend fun ensureSampleTracks(context: Context): List<Track> = withContext(Dispatchers.IO) {
        val sampleDir = File(context.filesDir, "sample_audio")
        // The result of mkdirs is ignored because it returns false when the directory already
        // exists.
        sampleDir.mkdirs()

        val demoConfigs = listOf(
            DemoSpec("cosmic_drift.wav", "Cosmic Drift", "Music Favorit", "Cosmic Vibes", 18, 220.0, 110, DemoStyle.SYNTH),
            DemoSpec("midnight_groove.wav", "Midnight Groove", "Favorit Originals", "Deep Sessions", 20, 164.81, 95, DemoStyle.LOFI),
            DemoSpec("electric_horizon.wav", "Electric Horizon", "Pulse Studio", "Modern Electronic", 16, 261.63, 125, DemoStyle.EDM),
            DemoSpec("ambient_sunset.wav", "Ambient Sunset", "Echo Waves", "Peaceful Mind", 22, 196.0, 75, DemoStyle.AMBIENT)
        )

        val trackList = mutableListOf<Track>()
        for (spec in demoConfigs) {
            val outFile = File(sampleDir, spec.fileName)
            
            // Generate file if it does not exist or if it's broken (size < 1000 bytes)
            if (!outFile.exists() || outFile.length() < 1000) {
                // A file holding only the 44-byte header, or a few samples, falls under the
                // 1000-byte check and is rewritten from scratch.
                generateWavFile(outFile, spec)
            }

            // Create a track representation
            trackList.add(
                Track(
                    title = spec.title,
                    artist = spec.artist,
                    album = spec.album,
                    duration = spec.durationSeconds * 1000L,
                    path = outFile.absolutePath,
                    uriString = outFile.toURI().toString(),
                    format = "WAV",
                    size = outFile.length(),
                    dateAdded = System.currentTimeMillis(),
                    folderPath = sampleDir.absolutePath
                )
            )
        }
        trackList
    }

    private fun generateWavFile(outFile: File, spec: DemoSpec) {
        // Output is 16-bit PCM stereo, so one frame (left plus right sample) is 4 bytes.
        val sampleRate = 44100
        val numChannels = 2
        val durationSecs = spec.durationSeconds
        // Counts frames, not individual samples; 18 s gives 18 × 44100 = 793,800 frames.
        val numSamples = durationSecs * sampleRate
        // 44100 × 2 × 2 = 176,400 bytes per second.
        val byteRate = sampleRate * numChannels * 2
        // For 18 s this is 793,800 × 4 = 3,175,200 bytes of sample data.
        val subchunk2Size = numSamples * numChannels * 2
        // RIFF size excludes the first 8 bytes; 36 covers "WAVE" (4), the fmt chunk (8 + 16) and
        // the data chunk header (8).
        val chunkSize = 36 + subchunk2Size

        val baseFreq = spec.baseFreq

        // Generate the header and sound data
        FileOutputStream(outFile).use { fos ->
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            // RIFF chunk
            header.put("RIFF".toByteArray())
            header.putInt(chunkSize)
            header.put("WAVE".toByteArray())
            // fmt chunk
            header.put("fmt ".toByteArray())
            // PCM fmt chunks carry exactly 16 bytes of fields.
            header.putInt(16) // size of subchunk
            header.putShort(1) // audio format = 1 (PCM)
            header.putShort(numChannels.toShort()) // channels
            header.putInt(sampleRate)
            header.putInt(byteRate)
            // Block align of 4 must match the two shorts written per frame below.
            header.putShort((numChannels * 2).toShort()) // block align
            header.putShort(16) // bits per sample
            // data chunk
            header.put("data".toByteArray())
            header.putInt(subchunk2Size)
            // The 44 bytes put above fill the buffer exactly, so the whole backing array is the
            // header.
            fos.write(header.array())

            // Write PCM sample data
            val pcmBuffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN)

            // Chord progression sequence (frequency ratios compared to base frequency)
            val chordSequence = when (spec.style) {
                // Ratios multiply baseFreq; the first entry of each list is 1.0, so each cycle
                // starts on the root.
                DemoStyle.SYNTH -> listOf(1.0, 1.25, 1.5, 1.33)
                DemoStyle.LOFI -> listOf(1.0, 1.189, 1.414, 1.334)
                DemoStyle.EDM -> listOf(1.0, 1.333, 1.5, 1.125)
                DemoStyle.AMBIENT -> listOf(1.0, 1.2, 1.5, 1.6)
            }

            var samplesWritten = 0
            // Truncated to whole samples; 110 BPM gives 60 / 110 × 44100 = 24,054 samples per
            // beat.
            val beatInterval = (60.0 / spec.tempoBpm * sampleRate).toInt() // samples per beat

            while (samplesWritten < numSamples) {
                // How many samples to generate in this buffer chunk
                val batchSize = min(pcmBuffer.capacity() / (numChannels * 2), numSamples - samplesWritten)
                // Resets the position so each batch overwrites the buffer from offset 0.
                pcmBuffer.clear()

                for (s in 0 until batchSize) {
                    val currentSampleIdx = samplesWritten + s
                    val timeSec = currentSampleIdx.toDouble() / sampleRate

                    // Which chord are we in?
                    val bar = (currentSampleIdx / (beatInterval * 2)) 
                    // Each chord holds for two beats, so the four chords repeat every eight beats.
                    val chordListIdx = bar % chordSequence.size
                    val chordFreqRatio = chordSequence[chordListIdx]
                    val targetFreq = baseFreq * chordFreqRatio

                    // Position within the current beat (0.0 until 1.0)
                    val positionInBeat = (currentSampleIdx % beatInterval).toDouble() / beatInterval
                    
                    // Synthesize sine plucks
                    var sampleValue = 0.0

                    // Root note plucks
                    val melodyOsc = sin(2.0 * PI * targetFreq * timeSec)
                    // Octave below
                    val octaveBelowOsc = sin(2.0 * PI * (targetFreq / 2.0) * timeSec) * 0.4
                    // Octave bell
                    val octaveAboveOsc = sin(2.0 * PI * (targetFreq * 2.0) * timeSec) * 0.2
                    // Sub bass rumble
                    val subBass = sin(2.0 * PI * (baseFreq / 2.0) * timeSec) * 0.3

                    // Apply a decay envelope per beat to make the melody pluck-like
                    val decayEnvelope = exp(-3.0 * positionInBeat)
                    // Scales from 1.0 at the start of a beat down to about 0.62 at its end, never
                    // to silence.
                    val plucksEnv = 0.4 * decayEnvelope + 0.6

                    // Oscillator peaks add up to 0.4 + 0.4 + 0.2 + 0.3 = 1.3 before the envelope,
                    // so the clip below can take effect.
                    sampleValue = (melodyOsc * 0.4 + octaveBelowOsc + octaveAboveOsc + subBass) * plucksEnv

                    // Clip values between -1.0 and 1.0
                    sampleValue = sampleValue.coerceIn(-1.0, 1.0)

                    // After clipping, values stay within ±18000, leaving headroom below the 16-bit
                    // limit.
                    val sampleShort = (sampleValue * 18000.0).toInt().toShort() // adjust volume level

                    // Left and Right channel with slight amplitude differences for stereo feel
                    val lPan = 0.7 + 0.3 * sin(2.0 * PI * 0.2 * timeSec) // subtle pan rotation
                    // Mirrors lPan at 0.2 Hz (one sweep every 5 s); both factors stay within 0.4
                    // to 1.0 and always sum to 1.4.
                    val rPan = 0.7 - 0.3 * sin(2.0 * PI * 0.2 * timeSec)

                    val lShort = (sampleShort * lPan).toInt().coerceIn(-32767, 32767).toShort()
                    val rShort = (sampleShort * rPan).toInt().coerceIn(-32767, 32767).toShort()

                    pcmBuffer.putShort(lShort)
                    pcmBuffer.putShort(rShort)
                }

                // Writes only the bytes filled in this batch, so stale data beyond them is never
                // written.
                fos.write(pcmBuffer.array(), 0, batchSize * numChannels * 2)
                samplesWritten += batchSize
            }
        }
    }

    private data class DemoSpec(
        val fileName: String,
        val title: String,
        val artist: String,
        val album: String,
        val durationSeconds: Int,
        val baseFreq: Double,
        val tempoBpm: Int,
        val style: DemoStyle
    )

    /**
     * Selects the chord ratio list used for a track.
     */
    private enum class DemoStyle {
        SYNTH, LOFI, EDM, AMBIENT
    }
}
