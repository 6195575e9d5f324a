package com.example.data.model

/**
 * Every field has a default, so UserSettings() yields a complete settings record, and copy() can
 * change single fields while keeping the rest. The id defaults to 1.
 */
data class UserSettings(
    val id: Int = 1,
    val themeMode: String = "DARK",
    val equalizerPreset: String = "Normal",
    val equalizerBands: String = "0,0,0,0,0", // Five band values separated by commas
    val bassBoostStrength: Int = 0,
    val virtualizerStrength: Int = 0,
    val playbackSpeed: Float = 1.0f,
    val playbackPitch: Float = 1.0f,
    val audioBalance: Float = 0.0f,
    val isStrictOffline: Boolean = false,
    val isCarMode: Boolean = false,
    // Remote Server Configuration
    val backendServerUrl: String = "http://10.0.2.2/musicfavorit/api.php", // Default to local emulator
    val authToken: String = "",
    val loggedInUsername: String = "",
    val loggedInEmail: String = "",
    val lastSyncedTimestamp: Long = 0L,
    val seekStepSeconds: Int = 5,
    val isShakeToSkipEnabled: Boolean = false, // Change track when shaking phone
    val shakeSensitivity: Float = 1.6f // Sensitivity threshold
)
