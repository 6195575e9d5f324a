/*
 * Pushes each stored playback setting to the player engine in turn.
 */
package com.example.data.repository

import com.example.data.model.EqualizerPreset
import com.example.data.model.UserSettings

fun MusicRepository.applyPlaybackSettings(settings: UserSettings) {
    playerEngine.setBassBoost(settings.bassBoostStrength)
    playerEngine.setVirtualizer(settings.virtualizerStrength)
    playerEngine.setPlaybackSpeed(settings.playbackSpeed)
    playerEngine.setPlaybackPitch(settings.playbackPitch)
    playerEngine.setAudioBalance(settings.audioBalance)
    // The preset is matched by name among the built-in defaults only; an unknown name leaves the
    // current equalizer unchanged.
    val preset = EqualizerPreset.DEFAULT_PRESETS.firstOrNull { it.name == settings.equalizerPreset }
    if (preset != null) {
        playerEngine.applyPreset(preset)
    }
}
