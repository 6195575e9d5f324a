package com.example.playback

import com.example.data.model.EqualizerState
import com.example.data.model.Track

/**
 * Immutable snapshot of the current player state.
 *
 * @param currentTrack     The track currently loaded or playing, or null.
 * @param queue            The full ordered queue of tracks.
 * @param currentIndex     Index of [currentTrack] within [queue].
 * @param status           High-level playback status.
 * @param progressMs       Current playback position in milliseconds.
 * @param durationMs       Total duration of the current track in milliseconds.
 * @param repeatMode       Active repeat mode.
 * @param isShuffle        Whether shuffle playback is on.
 * @param volume           Volume level.
 * @param equalizerState   Current equalizer configuration.
 * @param errorMessage     Error description, or null.
 * @param isCarModeActive  Whether Car Mode UI is active.
 * @param abLoopStartMs    A marker in milliseconds.
 * @param abLoopEndMs      B marker in milliseconds.
 * @param isAbLoopEnabled  Whether the A-B loop repeat segment is active.
 * @param abLoopCount      A-B loop counter.
 */
data class PlaybackState(
    val currentTrack: Track? = null,
    val queue: List<Track> = emptyList(),
    val currentIndex: Int = -1,
    val status: PlayerStatus = PlayerStatus.IDLE,
    val progressMs: Long = 0L,
    val durationMs: Long = 0L,
    val repeatMode: RepeatMode = RepeatMode.ALL,
    val isShuffle: Boolean = false,
    val volume: Float = 1.0f,
    val equalizerState: EqualizerState = EqualizerState(),
    val errorMessage: String? = null,
    val isCarModeActive: Boolean = false,
    val abLoopStartMs: Long? = null,
    val abLoopEndMs: Long? = null,
    val isAbLoopEnabled: Boolean = false,
    val abLoopCount: Long = 0L
) {
    /** Convenience: whether audio is currently playing. */
    val isPlaying: Boolean get() = status == PlayerStatus.PLAYING

    /** Convenience: normalised progress fraction [0f, 1f]. */
    val progressFraction: Float
        get() = if (durationMs > 0) {
            (progressMs.toFloat() / durationMs).coerceIn(0f, 1f)
        } else {
            // A zero or negative duration, such as the default of 0, yields 0 instead of dividing
            // by it, which would give NaN or infinity.
            0f
        }

    /** Convenience: remaining time in milliseconds. */
    val remainingMs: Long
        get() = (durationMs - progressMs).coerceAtLeast(0L)

    /** Convenience: elapsed time formatted as mm:ss. */
    val progressFormatted: String
        get() {
            // Minutes are not wrapped into hours, so 3,725,000 ms formats as 62:05; the pattern
            // only pads to at least two digits.
            val seconds = (progressMs / 1000) % 60
            val minutes = (progressMs / 1000) / 60
            return "%02d:%02d".format(minutes, seconds)
        }

    /** Convenience: remaining time formatted as mm:ss. */
    val remainingFormatted: String
        get() {
            // remainingMs is clamped at zero, so a position past the end shows 00:00 rather than a
            // negative time.
            val seconds = (remainingMs / 1000) % 60
            val minutes = (remainingMs / 1000) / 60
            return "%02d:%02d".format(minutes, seconds)
        }

    /** Convenience: total duration formatted as mm:ss. */
    val durationFormatted: String
        get() {
            val seconds = (durationMs / 1000) % 60
            val minutes = (durationMs / 1000) / 60
            return "%02d:%02d".format(minutes, seconds)
        }

    /** A-B loop start formatted as mm:ss. */
    val abLoopStartFormatted: String
        get() {
            // An unset A marker is shown as 00:00, the start of the track.
            val activeStart = abLoopStartMs ?: 0L
            val seconds = (activeStart / 1000) % 60
            val minutes = (activeStart / 1000) / 60
            return "%02d:%02d".format(minutes, seconds)
        }

    /** A-B loop end formatted as mm:ss. */
    val abLoopEndFormatted: String
        get() {
            // An unset B marker is shown as the full duration, so with no markers the range reads
            // from 00:00 to the track length.
            val activeEnd = abLoopEndMs ?: durationMs
            val seconds = (activeEnd / 1000) % 60
            val minutes = (activeEnd / 1000) / 60
            return "%02d:%02d".format(minutes, seconds)
        }
}
