/*
 * Builds the process-wide database, player engine and repository once, before any activity or
 * service exists, and exposes them as lateinit properties. It also registers the playback
 * notification channel and pushes the stored playback settings into the engine, using
 * UserSettings() when no row is saved yet.
 */
package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.example.data.local.MusicDatabase
import com.example.data.model.UserSettings
import com.example.data.repository.MusicRepository
import com.example.data.repository.applyPlaybackSettings
import com.example.playback.PlayerEngine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MusicApplication : Application() {
    lateinit var database: MusicDatabase
        private set
    lateinit var playerEngine: PlayerEngine
        private set
    lateinit var repository: MusicRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // The order matters: the repository takes both the DAO and the engine.
        database = MusicDatabase.create(this)
        playerEngine = PlayerEngine(this)
        repository = MusicRepository(database.musicDao(), playerEngine)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(PLAYBACK_CHANNEL_ID, "Music playback", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Runs on the main thread, where PlayerEngine expects its calls.
        MainScope().launch {
            repository.applyPlaybackSettings(repository.dao.getUserSettingsSync() ?: UserSettings())
        }
    }

    companion object {
        /** The channel MusicPlaybackService posts its notification to. */
        const val PLAYBACK_CHANNEL_ID = "music_favorit_playback_channel"
    }
}
