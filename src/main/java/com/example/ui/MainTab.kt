/*
 * Enumerates the six fixed choices for the main tab.
 */
package com.example.ui

/**
 * Declaration order fixes each ordinal, from PLAYER at zero.
 */
enum class MainTab { PLAYER, LIBRARY, PLAYLISTS, EQUALIZER, FTP_CLOUD, SETTINGS }
