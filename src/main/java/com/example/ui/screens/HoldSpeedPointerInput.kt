/*
 * Repeats the hold-to-2x speed gesture for each press, sharing one set of playback state,
 * callbacks and hold flags.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.playback.PlaybackState

internal suspend fun PointerInputScope.holdSpeedPointerInput(
    isMusicPlaying: Boolean,
    playbackState: PlaybackState,
    onSpeedChange: (Float) -> Unit,
    originalSpeedBeforeHold: MutableFloatState,
    isHoldingSpeed: MutableState<Boolean>
) {
    awaitEachGesture {
        // isMusicPlaying is fixed for this call, so every repeated gesture sees the same value.
        holdSpeedGesture(isMusicPlaying, playbackState, onSpeedChange, originalSpeedBeforeHold, isHoldingSpeed)
    }
}
