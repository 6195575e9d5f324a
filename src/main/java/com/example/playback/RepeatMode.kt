package com.example.playback

/**
 * Repeat playback modes.
 */
enum class RepeatMode {
    OFF,
    /**
     * ALL is the default repeat mode of a new PlaybackState.
     */
    ALL,
    ONE
}
