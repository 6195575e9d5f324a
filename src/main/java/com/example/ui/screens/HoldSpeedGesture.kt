package com.example.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.example.playback.PlaybackState

/**
 * Hold-to-2x speed gesture:
 * - Press and hold to boost speed to 2x while music is playing.
 * - Release (or playback stopping) restores the previous speed.
 */
internal suspend fun AwaitPointerEventScope.holdSpeedGesture(
    isMusicPlaying: Boolean,
    playbackState: PlaybackState,
    onSpeedChange: (Float) -> Unit,
    originalSpeedBeforeHold: MutableFloatState,
    isHoldingSpeed: MutableState<Boolean>
) {
    awaitFirstDown(requireUnconsumed = false)
    if (!isMusicPlaying) {
        // Drain events until every pointer lifts, so this gesture ends without touching the speed.
        while (awaitPointerEvent().changes.any { it.pressed }) {
            // Keep waiting until release
        }
        return
    }

    val currentActiveSpeed = playbackState.equalizerState.playbackSpeed
    // A speed already at 2x would be restored as 2x, leaving the boost stuck, so 1x is stored
    // instead. E.g. 1.5 restores 1.5, 2.0 restores 1.0.
    originalSpeedBeforeHold.floatValue = if (currentActiveSpeed == 2.0f) 1.0f else currentActiveSpeed

    isHoldingSpeed.value = true
    onSpeedChange(2.0f)

    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.any { it.pressed } && playbackState.isPlaying) continue
        break
    }

    isHoldingSpeed.value = false
    onSpeedChange(originalSpeedBeforeHold.floatValue)
}
