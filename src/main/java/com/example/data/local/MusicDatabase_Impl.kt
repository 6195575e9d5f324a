/*
 * Gives Room what it needs to open the database at schema version 1: table creation, schema
 * validation, the invalidation tracker and the DAO. Every table is described once in TABLES.
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables
 * all walk that same list, so a column edit there changes creation and validation together. The
 * identity hash stored in room_master_table lets Room recognise a database written with a
 * different schema.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Hand-written in the shape Room 2.7's processor generates (this build runs no annotation
 * processing). Room.databaseBuilder finds it by name beside MusicDatabase.
 */
class MusicDatabase_Impl : MusicDatabase() {
    /**
     * Built on the first musicDao() call and shared afterwards, so the database hands out one DAO
     * instance.
     */
    private val _musicDao: Lazy<MusicDao> = lazy { MusicDao_Impl(this) }

    /** Table name to its columns (name to SQL type) and primary key columns; ids autogenerate. */
    private class Table(val name: String, val columns: List<Pair<String, String>>, val primaryKey: List<String>, val autoId: Boolean)

    override fun createOpenDelegate(): RoomOpenDelegate {
        /**
         * The identity hash and the legacy hash are the same value, and no migrations are
         * registered.
         */
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                for (table in TABLES) {
                    // Every column is NOT NULL. In autoId tables only the id column becomes
                    // INTEGER PRIMARY KEY AUTOINCREMENT, so ab_sequences starts with `id` INTEGER
                    // PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL.
                    val columns = table.columns.joinToString(", ") { (name, type) ->
                        if (table.autoId && name == "id") "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" else "`$name` $type NOT NULL"
                    }
                    // Tables without autoId get a trailing key clause. playlist_track_cross_ref
                    // ends with PRIMARY KEY(`playlistId`, `trackId`), so a track can be linked to
                    // a playlist only once. user_settings gets PRIMARY KEY(`id`) without
                    // autoincrement.
                    val key = if (table.autoId) "" else ", PRIMARY KEY(${table.primaryKey.joinToString(", ") { "`$it`" }})"
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `${table.name}` ($columns$key)")
                }
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The row with id 42 holds the identity hash, which Room compares on later opens.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                for (table in TABLES) connection.execSQL("DROP TABLE IF EXISTS `${table.name}`")
            }

            override fun onCreate(connection: SQLiteConnection) {}

            override fun onOpen(connection: SQLiteConnection) {
                // Starts the invalidation tracker on this connection; Flow queries learn of table
                // changes through it.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            override fun onPostMigrate(connection: SQLiteConnection) {}

            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                for (table in TABLES) {
                    val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    for ((name, type) in table.columns) {
                        // Every expected column is not null, and its primary-key position is
                        // 1-based, or 0 when the column is not part of the key. In
                        // playlist_track_cross_ref, playlistId is 1, trackId is 2 and trackOrder
                        // is 0.
                        _columns[name] = TableInfo.Column(name, type, true, table.primaryKey.indexOf(name) + 1, null, TableInfo.CREATED_FROM_ENTITY)
                    }
                    // The expected table info lists no foreign keys and no indices.
                    val _info = TableInfo(table.name, _columns, mutableSetOf(), mutableSetOf())
                    val _existing = TableInfo.read(connection, table.name)
                    // Stops at the first table whose stored shape differs and reports both
                    // descriptions; later tables are not checked.
                    if (!_info.equals(_existing)) {
                        return RoomOpenDelegate.ValidationResult(false, "${table.name}.\n Expected:\n$_info\n Found:\n$_existing")
                    }
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // Every table is watched, with no shadow or view tables, so a write to any of them
        // invalidates the queries that read it.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES.map { it.name }.toTypedArray())
    }

    override fun clearAllTables() {
        // false means no foreign keys need to be switched off while every table in TABLES is
        // emptied.
        super.performClear(false, *TABLES.map { it.name }.toTypedArray())
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap[MusicDao::class] = MusicDao_Impl.getRequiredConverters()
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> = mutableListOf()

    override fun musicDao(): MusicDao = _musicDao.value

    private companion object {
        const val IDENTITY_HASH = "9b1f6c2e4a7d3e8f0c5b2a1d6e9f4c3b"
        const val INT = "INTEGER"
        const val TEXT = "TEXT"
        const val REAL = "REAL"

        /**
         * The only schema description. Column order here is the column order in CREATE TABLE.
         * Booleans such as Track.isFavorite are stored as INTEGER, while equalizerBands and
         * segmentsJson are plain TEXT columns.
         */
        val TABLES = listOf(
            Table("tracks", listOf("id" to INT, "mediaStoreId" to INT, "title" to TEXT, "artist" to TEXT, "album" to TEXT, "duration" to INT,
                "path" to TEXT, "uriString" to TEXT, "format" to TEXT, "bitrate" to TEXT, "size" to INT, "dateAdded" to INT, "folderPath" to TEXT,
                "isFavorite" to INT, "isFtp" to INT, "ftpServerId" to INT, "playCount" to INT, "lastPlayedTimestamp" to INT), listOf("id"), true),
            Table("playlists", listOf("id" to INT, "name" to TEXT, "description" to TEXT, "createdAt" to INT, "trackCount" to INT), listOf("id"), true),
            Table("playlist_track_cross_ref", listOf("playlistId" to INT, "trackId" to INT, "trackOrder" to INT), listOf("playlistId", "trackId"), false),
            Table("ftp_servers", listOf("id" to INT, "name" to TEXT, "host" to TEXT, "port" to INT, "username" to TEXT, "password" to TEXT,
                "remotePath" to TEXT, "isPassive" to INT, "isSsl" to INT, "lastConnected" to INT, "lastKnownSongCount" to INT), listOf("id"), true),
            Table("user_settings", listOf("id" to INT, "themeMode" to TEXT, "equalizerPreset" to TEXT, "equalizerBands" to TEXT,
                "bassBoostStrength" to INT, "virtualizerStrength" to INT, "playbackSpeed" to REAL, "playbackPitch" to REAL, "audioBalance" to REAL,
                "isStrictOffline" to INT, "isCarMode" to INT, "backendServerUrl" to TEXT, "authToken" to TEXT, "loggedInUsername" to TEXT,
                "loggedInEmail" to TEXT, "lastSyncedTimestamp" to INT, "seekStepSeconds" to INT, "isShakeToSkipEnabled" to INT,
                "shakeSensitivity" to REAL), listOf("id"), false),
            Table("ab_sequences", listOf("id" to INT, "name" to TEXT, "description" to TEXT, "createdAt" to INT, "segmentsJson" to TEXT), listOf("id"), true)
        )
    }
}
