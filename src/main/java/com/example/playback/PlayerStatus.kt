package com.example.playback

/**
 * Player lifecycle states.
 */
enum class PlayerStatus {
    IDLE,
    BUFFERING,
    /**
     * Only this status makes isPlaying true; BUFFERING counts as not playing.
     */
    PLAYING,       // Actively playing
    PAUSED,
    COMPLETED,
    ERROR
}
