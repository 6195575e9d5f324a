/*
 * Room database that holds the app's tables; MusicDao is its only DAO.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class MusicDatabase : RoomDatabase() {
    abstract fun musicDao(): MusicDao

    companion object {
        /**
         * Opens or creates music_favorit.db. Each call builds a separate instance, so
         * MusicApplication keeps the one in use.
         */
        fun create(context: Context): MusicDatabase =
            Room.databaseBuilder(context, MusicDatabase::class.java, "music_favorit.db").build()
    }
}
