/*
 * Implements MusicDao over a Room database by turning each call into prepared SQLite statements on
 * the tracks, playlists, playlist_track_cross_ref, ftp_servers, user_settings and ab_sequences
 * tables. The init block builds insert, delete and update adapters once. Each adapter pairs a
 * fixed SQL string with a bind method that maps entity properties to 1-based placeholders by
 * position. The suspend write methods hand an adapter, or a one-off prepared statement, a
 * connection from performSuspending, which runs the work read-write inside a transaction. Reads
 * either run once through performSuspending in read-only mode without a transaction, or return a
 * Flow from createFlow that re-runs the query whenever one of its listed tables changes. Rows are
 * mapped back to entities by column name or by fixed position, with booleans stored as 0/1
 * integers and Float values stored as doubles.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.model.AbSequence
import com.example.data.model.FtpServer
import com.example.data.model.Playlist
import com.example.data.model.PlaylistTrackCrossRef
import com.example.data.model.Track
import com.example.data.model.UserSettings
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Warnings for unchecked casts, deprecated or removal-marked APIs and redundant projections are
 * muted for the whole class.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MusicDao_Impl(
  __db: RoomDatabase,
) : MusicDao {
  /**
   * Database handle shared by every method. It is passed to performSuspending or createFlow, which
   * supply the connection and apply the read-only and transaction flags that each call chooses.
   */
  private val __db: RoomDatabase

  /**
   * Serves insertTrack and insertTracks. Its statement is INSERT OR REPLACE, so a track that
   * collides with an existing row on a uniqueness constraint replaces that row instead of failing.
   */
  private val __insertAdapterOfTrack: EntityInsertAdapter<Track>

  /**
   * Serves insertPlaylist. The trackCount it writes is whatever the passed Playlist carries;
   * nothing here recomputes it.
   */
  private val __insertAdapterOfPlaylist: EntityInsertAdapter<Playlist>

  /**
   * Serves insertPlaylistTrackRef. Unlike the id-keyed adapters, it binds every column as given,
   * so the caller must supply real playlist and track ids and the order value.
   */
  private val __insertAdapterOfPlaylistTrackCrossRef: EntityInsertAdapter<PlaylistTrackCrossRef>

  /**
   * Serves insertFtpServer, with the same zero-id and OR REPLACE handling as the track and
   * playlist adapters.
   */
  private val __insertAdapterOfFtpServer: EntityInsertAdapter<FtpServer>

  /**
   * Serves saveUserSettings, the only write path for settings. The id is bound without nullif, so
   * the row written is exactly the id the entity carries, while both settings readers query only
   * id 1.
   */
  private val __insertAdapterOfUserSettings: EntityInsertAdapter<UserSettings>

  /**
   * Serves insertAbSequence. segmentsJson is written as opaque text and is never parsed in this
   * class.
   */
  private val __insertAdapterOfAbSequence: EntityInsertAdapter<AbSequence>

  /**
   * Each delete adapter binds only the entity's id, so the other fields of the passed object play
   * no part, and an id that matches no row deletes nothing without raising an error.
   */
  private val __deleteAdapterOfTrack: EntityDeleteOrUpdateAdapter<Track>

  /**
   * Deletes a playlists row by id. The statement itself touches only the playlists table, not
   * playlist_track_cross_ref.
   */
  private val __deleteAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>

  /**
   * Deletes an ftp_servers row by id. Tracks keep whatever ftpServerId value they already hold,
   * since this statement does not touch the tracks table.
   */
  private val __deleteAdapterOfFtpServer: EntityDeleteOrUpdateAdapter<FtpServer>

  /**
   * Deletes an ab_sequences row by id, the same as deleteAbSequenceById but keyed by the entity
   * object.
   */
  private val __deleteAdapterOfAbSequence: EntityDeleteOrUpdateAdapter<AbSequence>

  /**
   * Each update adapter rewrites every column of the row whose id matches the entity's id. The id
   * is bound twice, as a SET value and as the WHERE key, so the row keeps its id.
   */
  private val __updateAdapterOfTrack: EntityDeleteOrUpdateAdapter<Track>

  /**
   * Full-row update for playlists. It also writes the entity's trackCount as given, which can
   * overwrite a count set by updatePlaylistTrackCount.
   */
  private val __updateAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>

  /**
   * Full-row update for ftp_servers. Every column, including credentials and lastConnected, is
   * replaced by the entity's values.
   */
  private val __updateAdapterOfFtpServer: EntityDeleteOrUpdateAdapter<FtpServer>

  /**
   * Full-row update for ab_sequences. segmentsJson is replaced as a whole string.
   */
  private val __updateAdapterOfAbSequence: EntityDeleteOrUpdateAdapter<AbSequence>
  /**
   * All adapters are created once here and reused by every call. In each adapter the column list
   * in createQuery and the order of bind calls must stay in step, because placeholders are matched
   * only by 1-based position.
   */
  init {
    this.__db = __db
    // Insert adapter for tracks. The 18 columns listed in the SQL are bound in the same order by
    // bind below.
    this.__insertAdapterOfTrack = object : EntityInsertAdapter<Track>() {
      // nullif(?, 0) turns an id of 0 into NULL, so the table supplies a key of its own. Any other
      // id is written as given, and OR REPLACE then overwrites a row that already has it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `tracks` (`id`,`mediaStoreId`,`title`,`artist`,`album`,`duration`,`path`,`uriString`,`format`,`bitrate`,`size`,`dateAdded`,`folderPath`,`isFavorite`,`isFtp`,`ftpServerId`,`playCount`,`lastPlayedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers run 1 to 18 in the column order of the INSERT. Adding or reordering a
      // column means changing the SQL, this method and the row readers together.
      protected override fun bind(statement: SQLiteStatement, entity: Track) {
        // Example: a Track with id 0 becomes nullif(0, 0) = NULL and gets a new key, which
        // insertAndReturnId returns. A Track with id 42 writes or replaces the row with id 42.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.mediaStoreId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.artist)
        statement.bindText(5, entity.album)
        statement.bindLong(6, entity.duration)
        statement.bindText(7, entity.path)
        statement.bindText(8, entity.uriString)
        statement.bindText(9, entity.format)
        statement.bindText(10, entity.bitrate)
        statement.bindLong(11, entity.size)
        statement.bindLong(12, entity.dateAdded)
        statement.bindText(13, entity.folderPath)
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers turn
        // any nonzero value back into true.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFtp) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        // ftpServerId is bound as a plain long. No value is turned into NULL here, unlike id.
        statement.bindLong(16, entity.ftpServerId)
        // playCount is an Int and is widened to Long for binding. The readers narrow it back with
        // toInt.
        statement.bindLong(17, entity.playCount.toLong())
        statement.bindLong(18, entity.lastPlayedTimestamp)
      }
    }
    // Insert adapter for playlists. As with tracks, an id of 0 becomes NULL through nullif so that
    // the table assigns the key.
    this.__insertAdapterOfPlaylist = object : EntityInsertAdapter<Playlist>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `playlists` (`id`,`name`,`description`,`createdAt`,`trackCount`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        // Placeholder 1 is the nullif id. For the same reason as with tracks, the value 0 means
        // that a new key should be assigned.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindLong(4, entity.createdAt)
        // trackCount is stored from the entity. getAllPlaylists ignores this stored column and
        // counts the rows live, while getPlaylistById and getPlaylistByName return it.
        statement.bindLong(5, entity.trackCount.toLong())
      }
    }
    // Insert adapter for playlist-to-track links. There is no nullif, so an id of 0 is stored
    // literally as 0.
    this.__insertAdapterOfPlaylistTrackCrossRef = object :
        EntityInsertAdapter<PlaylistTrackCrossRef>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `playlist_track_cross_ref` (`playlistId`,`trackId`,`trackOrder`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistTrackCrossRef) {
        // playlistId and trackId are written as given. The join queries later match them against
        // playlists.id and tracks.id.
        statement.bindLong(1, entity.playlistId)
        statement.bindLong(2, entity.trackId)
        // trackOrder drives the ascending sort in getTracksForPlaylist and
        // getTracksForPlaylistSync. Links with equal trackOrder come back in no fixed order.
        statement.bindLong(3, entity.trackOrder.toLong())
      }
    }
    // Insert adapter for FTP servers. It has 11 columns, with the id going through nullif like the
    // other auto-keyed tables.
    this.__insertAdapterOfFtpServer = object : EntityInsertAdapter<FtpServer>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ftp_servers` (`id`,`name`,`host`,`port`,`username`,`password`,`remotePath`,`isPassive`,`isSsl`,`lastConnected`,`lastKnownSongCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FtpServer) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.host)
        // port is an Int that is widened to Long. The readers narrow it back with toInt.
        statement.bindLong(4, entity.port.toLong())
        statement.bindText(5, entity.username)
        // username, password and remotePath are stored as the entity holds them. No transformation
        // is applied in this class.
        statement.bindText(6, entity.password)
        statement.bindText(7, entity.remotePath)
        // isPassive and isSsl follow the 1/0 boolean encoding used throughout this class.
        val _tmp: Int = if (entity.isPassive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSsl) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        // lastConnected is the first sort key in getAllFtpServers, with larger values listed
        // first.
        statement.bindLong(10, entity.lastConnected)
        statement.bindLong(11, entity.lastKnownSongCount.toLong())
      }
    }
    // Insert adapter for the settings row. It has 19 columns, and OR REPLACE makes each save
    // overwrite the row with the same id.
    this.__insertAdapterOfUserSettings = object : EntityInsertAdapter<UserSettings>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user_settings` (`id`,`themeMode`,`equalizerPreset`,`equalizerBands`,`bassBoostStrength`,`virtualizerStrength`,`playbackSpeed`,`playbackPitch`,`audioBalance`,`isStrictOffline`,`isCarMode`,`backendServerUrl`,`authToken`,`loggedInUsername`,`loggedInEmail`,`lastSyncedTimestamp`,`seekStepSeconds`,`isShakeToSkipEnabled`,`shakeSensitivity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserSettings) {
        // The settings id is an Int that is bound as a long without nullif, so an id of 0 is
        // stored as 0 and not replaced by a generated key.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.themeMode)
        statement.bindText(3, entity.equalizerPreset)
        statement.bindText(4, entity.equalizerBands)
        statement.bindLong(5, entity.bassBoostStrength.toLong())
        statement.bindLong(6, entity.virtualizerStrength.toLong())
        // The Float settings are widened to Double for storage. Widening is exact, so a value such
        // as 1.25f comes back unchanged when the readers apply toFloat.
        statement.bindDouble(7, entity.playbackSpeed.toDouble())
        statement.bindDouble(8, entity.playbackPitch.toDouble())
        statement.bindDouble(9, entity.audioBalance.toDouble())
        // isStrictOffline, isCarMode and isShakeToSkipEnabled are stored as 1 or 0.
        val _tmp: Int = if (entity.isStrictOffline) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.isCarMode) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        // backendServerUrl, authToken, loggedInUsername and loggedInEmail are bound as plain text,
        // exactly as held by the entity.
        statement.bindText(12, entity.backendServerUrl)
        statement.bindText(13, entity.authToken)
        statement.bindText(14, entity.loggedInUsername)
        statement.bindText(15, entity.loggedInEmail)
        statement.bindLong(16, entity.lastSyncedTimestamp)
        // seekStepSeconds is an Int widened to Long. It is read back with toInt.
        statement.bindLong(17, entity.seekStepSeconds.toLong())
        val _tmp_2: Int = if (entity.isShakeToSkipEnabled) 1 else 0
        statement.bindLong(18, _tmp_2.toLong())
        // shakeSensitivity uses the same Float-to-Double storage as the playback values.
        statement.bindDouble(19, entity.shakeSensitivity.toDouble())
      }
    }
    // Insert adapter for A-B sequences. It has five columns, with the id going through nullif.
    this.__insertAdapterOfAbSequence = object : EntityInsertAdapter<AbSequence>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ab_sequences` (`id`,`name`,`description`,`createdAt`,`segmentsJson`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AbSequence) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindLong(4, entity.createdAt)
        // segmentsJson is stored verbatim as text. Its structure is left entirely to callers.
        statement.bindText(5, entity.segmentsJson)
      }
    }
    // Delete adapter for tracks, keyed only by id.
    this.__deleteAdapterOfTrack = object : EntityDeleteOrUpdateAdapter<Track>() {
      // The statement matches on id alone. handle returns the number of rows removed, which
      // deleteTrack discards.
      protected override fun createQuery(): String = "DELETE FROM `tracks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Track) {
        statement.bindLong(1, entity.id)
      }
    }
    // Delete adapter for playlists, keyed only by id. Link rows are not part of this statement.
    this.__deleteAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      protected override fun createQuery(): String = "DELETE FROM `playlists` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        statement.bindLong(1, entity.id)
      }
    }
    // Delete adapter for FTP servers, keyed only by id.
    this.__deleteAdapterOfFtpServer = object : EntityDeleteOrUpdateAdapter<FtpServer>() {
      protected override fun createQuery(): String = "DELETE FROM `ftp_servers` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FtpServer) {
        statement.bindLong(1, entity.id)
      }
    }
    // Delete adapter for A-B sequences, keyed only by id.
    this.__deleteAdapterOfAbSequence = object : EntityDeleteOrUpdateAdapter<AbSequence>() {
      protected override fun createQuery(): String = "DELETE FROM `ab_sequences` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AbSequence) {
        statement.bindLong(1, entity.id)
      }
    }
    // Full-row update adapter for tracks. It has 19 placeholders: the 18 SET values followed by
    // the WHERE id.
    this.__updateAdapterOfTrack = object : EntityDeleteOrUpdateAdapter<Track>() {
      // Under UPDATE OR REPLACE, if the new values collide with a uniqueness constraint held by a
      // different row, SQLite deletes that other row and then applies the update, so the call does
      // not fail.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `tracks` SET `id` = ?,`mediaStoreId` = ?,`title` = ?,`artist` = ?,`album` = ?,`duration` = ?,`path` = ?,`uriString` = ?,`format` = ?,`bitrate` = ?,`size` = ?,`dateAdded` = ?,`folderPath` = ?,`isFavorite` = ?,`isFtp` = ?,`ftpServerId` = ?,`playCount` = ?,`lastPlayedTimestamp` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Track) {
        // Placeholder 1 sets id to the entity's own id, which leaves the key unchanged because
        // placeholder 19 selects the row by that same value.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.mediaStoreId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.artist)
        statement.bindText(5, entity.album)
        statement.bindLong(6, entity.duration)
        statement.bindText(7, entity.path)
        statement.bindText(8, entity.uriString)
        statement.bindText(9, entity.format)
        statement.bindText(10, entity.bitrate)
        statement.bindLong(11, entity.size)
        statement.bindLong(12, entity.dateAdded)
        statement.bindText(13, entity.folderPath)
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFtp) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        statement.bindLong(16, entity.ftpServerId)
        statement.bindLong(17, entity.playCount.toLong())
        statement.bindLong(18, entity.lastPlayedTimestamp)
        // Placeholder 19 is the WHERE key. An entity whose id matches no row updates nothing.
        // Unlike insert, there is no nullif here, so an id of 0 targets a row keyed 0.
        statement.bindLong(19, entity.id)
      }
    }
    // Full-row update for playlists. It has six placeholders, and the id is bound at 1 and at 6.
    this.__updateAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `playlists` SET `id` = ?,`name` = ?,`description` = ?,`createdAt` = ?,`trackCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.trackCount.toLong())
        // The WHERE id comes from the same entity.id as the SET id, so the playlist's key cannot
        // change through this path.
        statement.bindLong(6, entity.id)
      }
    }
    // Full-row update for FTP servers. It has twelve placeholders, and the id is bound at 1 and at
    // 12.
    this.__updateAdapterOfFtpServer = object : EntityDeleteOrUpdateAdapter<FtpServer>() {
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `ftp_servers` SET `id` = ?,`name` = ?,`host` = ?,`port` = ?,`username` = ?,`password` = ?,`remotePath` = ?,`isPassive` = ?,`isSsl` = ?,`lastConnected` = ?,`lastKnownSongCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FtpServer) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.host)
        statement.bindLong(4, entity.port.toLong())
        statement.bindText(5, entity.username)
        statement.bindText(6, entity.password)
        statement.bindText(7, entity.remotePath)
        val _tmp: Int = if (entity.isPassive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSsl) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindLong(10, entity.lastConnected)
        statement.bindLong(11, entity.lastKnownSongCount.toLong())
        // The final placeholder selects the row to update. It must stay equal to placeholder 1 to
        // keep the key stable.
        statement.bindLong(12, entity.id)
      }
    }
    // Full-row update for A-B sequences. It has six placeholders, and the id is bound at 1 and at
    // 6.
    this.__updateAdapterOfAbSequence = object : EntityDeleteOrUpdateAdapter<AbSequence>() {
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `ab_sequences` SET `id` = ?,`name` = ?,`description` = ?,`createdAt` = ?,`segmentsJson` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AbSequence) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindLong(4, entity.createdAt)
        statement.bindText(5, entity.segmentsJson)
        // The WHERE key repeats the entity id, so only that one row is rewritten.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Runs the insert read-write inside a transaction, then returns the rowid of the written row.
   * For a track with id 0, that is the newly assigned key.
   */
  public override suspend fun insertTrack(track: Track): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfTrack.insertAndReturnId(_connection, track)
    _result
  }

  /**
   * Writes the whole list through one adapter on one connection inside a single transaction, so an
   * exception partway rolls back the rows already written. An empty list writes nothing.
   */
  public override suspend fun insertTracks(tracks: List<Track>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTrack.insert(_connection, tracks)
  }

  /**
   * Returns the rowid that was written. Callers that insert with id 0 get back the key that was
   * assigned.
   */
  public override suspend fun insertPlaylist(playlist: Playlist): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPlaylist.insertAndReturnId(_connection, playlist)
    _result
  }

  /**
   * Returns nothing. With OR REPLACE, re-adding a link that conflicts on a unique key overwrites
   * it instead of failing.
   */
  public override suspend fun insertPlaylistTrackRef(ref: PlaylistTrackCrossRef): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistTrackCrossRef.insert(_connection, ref)
  }

  /**
   * Inserts or replaces a server and returns its rowid.
   */
  public override suspend fun insertFtpServer(server: FtpServer): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfFtpServer.insertAndReturnId(_connection, server)
    _result
  }

  /**
   * Saves settings by insert-or-replace, so the first call creates the row and later calls with
   * the same id overwrite it. A Flow from getUserSettings re-emits after the write because the
   * user_settings table changes.
   */
  public override suspend fun saveUserSettings(settings: UserSettings): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserSettings.insert(_connection, settings)
  }

  /**
   * Inserts or replaces a sequence and returns its rowid.
   */
  public override suspend fun insertAbSequence(sequence: AbSequence): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAbSequence.insertAndReturnId(_connection, sequence)
    _result
  }

  /**
   * Deletes by the entity's id inside a write transaction. A track that is already gone is a
   * silent no-op.
   */
  public override suspend fun deleteTrack(track: Track): Unit = performSuspending(__db, false, true)
      { _connection ->
    __deleteAdapterOfTrack.handle(_connection, track)
  }

  /**
   * Deletes the playlists row for this id. The stored counts of other playlists are unaffected.
   */
  public override suspend fun deletePlaylist(playlist: Playlist): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPlaylist.handle(_connection, playlist)
  }

  /**
   * Deletes the server row for this id.
   */
  public override suspend fun deleteFtpServer(server: FtpServer): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFtpServer.handle(_connection, server)
  }

  /**
   * Deletes the sequence row for this id.
   */
  public override suspend fun deleteAbSequence(sequence: AbSequence): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAbSequence.handle(_connection, sequence)
  }

  /**
   * Rewrites every column of the matching track. This replaces fields such as playCount and
   * isFavorite with the entity's values, which can undo a concurrent recordTrackPlayed or
   * setTrackFavorite made after the entity was read.
   */
  public override suspend fun updateTrack(track: Track): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfTrack.handle(_connection, track)
  }

  /**
   * Rewrites the playlist row, including the trackCount that the entity carries.
   */
  public override suspend fun updatePlaylist(playlist: Playlist): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPlaylist.handle(_connection, playlist)
  }

  /**
   * Rewrites the server row from the entity.
   */
  public override suspend fun updateFtpServer(server: FtpServer): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFtpServer.handle(_connection, server)
  }

  /**
   * Rewrites the sequence row from the entity.
   */
  public override suspend fun updateAbSequence(sequence: AbSequence): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAbSequence.handle(_connection, sequence)
  }

  /**
   * Returns a Flow that runs the query when collected and again each time the tracks table is
   * written. Every run emits a freshly built list. The false argument means the query runs without
   * opening a transaction.
   */
  public override fun getAllTracks(): Flow<List<Track>> {
    // Newest dateAdded comes first. Tracks with equal dateAdded come back in no fixed order.
    val _sql: String = "SELECT * FROM tracks ORDER BY dateAdded DESC"
    return createFlow(__db, false, arrayOf("tracks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are found by name once per run, so the physical column order behind
        // SELECT * does not matter. A column missing from the result makes getColumnIndexOrThrow
        // throw.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        // When the table has no rows, step returns false at once and the Flow emits an empty list,
        // never null.
        val _result: MutableList<Track> = mutableListOf()
        // Each step advances to the next row. The loop ends when step returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: Track
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          // Booleans are read as integers and compared with 0. For example, 1 gives true, 0 gives
          // false, and any other nonzero value also gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          // playCount is read as Long and narrowed to Int to match the Track property.
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          // Track is built positionally, so these arguments must follow the constructor's
          // parameter order exactly. Swapping two values of the same type would compile but
          // corrupt fields.
          _item = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getAllTracks, filtered to favorites. It matches isFavorite = 1, which is the
   * value the adapters and setTrackFavorite write for true.
   */
  public override fun getFavoriteTracks(): Flow<List<Track>> {
    val _sql: String = "SELECT * FROM tracks WHERE isFavorite = 1 ORDER BY dateAdded DESC"
    // Watches only the tracks table, so toggling a favorite through any write to tracks triggers a
    // new emission.
    return createFlow(__db, false, arrayOf("tracks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        val _result: MutableList<Track> = mutableListOf()
        // An empty list is emitted when no track is a favorite.
        while (_stmt.step()) {
          val _item: Track
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          // The constructor argument order matches getAllTracks. The two row mappers must change
          // together if Track changes.
          _item = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs once, read-only and without a transaction, then returns the first track whose path equals
   * the argument, or null.
   */
  public override suspend fun getTrackByPath(path: String): Track? {
    // Compares path by equality. LIMIT 1 returns at most one row, and when several rows share the
    // path, which one comes back is not fixed because there is no ORDER BY.
    val _sql: String = "SELECT * FROM tracks WHERE path = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Bind positions start at 1. The path is the only parameter.
      var _argIndex: Int = 1
      try {
        // Binds the path as text, so no part of it is ever spliced into the SQL.
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        // The result is null when step finds no row. Otherwise it is the single mapped row.
        val _result: Track?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          // The same positional Track construction as in the list queries.
          _result = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup by mediaStoreId. It returns null when there is no match, and an arbitrary one
   * of several matches because there is no ORDER BY.
   */
  public override suspend fun getTrackByMediaStoreId(mediaStoreId: Long): Track? {
    val _sql: String = "SELECT * FROM tracks WHERE mediaStoreId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // mediaStoreId is bound as a long parameter.
        _stmt.bindLong(_argIndex, mediaStoreId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        val _result: Track?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          _result = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup by id. It returns null when no row has that id.
   */
  public override suspend fun getTrackById(id: Long): Track? {
    val _sql: String = "SELECT * FROM tracks WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binding id 0 looks up a row literally keyed 0. It has nothing to do with the nullif
        // mapping used by inserts.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        val _result: Track?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          _result = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of up to 30 tracks with the most recently played first. It re-runs whenever tracks
   * changes, which includes each recordTrackPlayed call.
   */
  public override fun getRecentlyPlayedTracks(): Flow<List<Track>> {
    // lastPlayedTimestamp > 0 excludes tracks never played, which hold 0. For example, with 50
    // played tracks only the 30 largest timestamps are emitted, and a track just played moves to
    // the head.
    val _sql: String =
        "SELECT * FROM tracks WHERE lastPlayedTimestamp > 0 ORDER BY lastPlayedTimestamp DESC LIMIT 30"
    return createFlow(__db, false, arrayOf("tracks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        val _result: MutableList<Track> = mutableListOf()
        while (_stmt.step()) {
          val _item: Track
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          _item = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of all playlists with the newest createdAt first. The track count is computed live in SQL
   * instead of read from the stored trackCount column.
   */
  public override fun getAllPlaylists(): Flow<List<Playlist>> {
    // The correlated subquery counts, for each playlist, the link rows whose trackId still exists
    // in tracks. For example, 3 links with one pointing at a deleted track give a trackCount of 2,
    // and a playlist with no links gives 0.
    val _sql: String = """
        |
        |        SELECT p.id, p.name, p.description, p.createdAt,
        |               (SELECT COUNT(*) FROM playlist_track_cross_ref pt INNER JOIN tracks t ON pt.trackId = t.id WHERE pt.playlistId = p.id) AS trackCount
        |        FROM playlists p
        |        ORDER BY p.createdAt DESC
        |    
        """.trimMargin()
    // All three tables are observed, so adding or removing a link, deleting a track or editing a
    // playlist each makes the Flow emit again.
    return createFlow(__db, false, arrayOf("playlist_track_cross_ref", "tracks", "playlists")) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The select list names its five columns explicitly, so fixed positions 0 to 4 are used
        // instead of name lookups. Reordering the SELECT means changing these indices too.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfDescription: Int = 2
        val _columnIndexOfCreatedAt: Int = 3
        val _columnIndexOfTrackCount: Int = 4
        val _result: MutableList<Playlist> = mutableListOf()
        while (_stmt.step()) {
          val _item: Playlist
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpTrackCount: Int
          // COUNT(*) is read as Long and narrowed to Int for Playlist.trackCount.
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          // Only the five selected columns are passed, in the Playlist constructor's order.
          _item = Playlist(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpTrackCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup by id. It reads the stored trackCount column, which is only as current as the
   * last insert, update, updatePlaylistTrackCount or reconcileAllPlaylistTrackCounts call.
   */
  public override suspend fun getPlaylistById(id: Long): Playlist? {
    val _sql: String = "SELECT * FROM playlists WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The single id parameter is bound at position 1.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfTrackCount: Int = getColumnIndexOrThrow(_stmt, "trackCount")
        val _result: Playlist?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          // The returned trackCount may differ from the live count that getAllPlaylists shows for
          // the same playlist if the stored column has not been recomputed.
          _result = Playlist(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpTrackCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a playlist by exact name. It returns null when none matches, and when several share the
   * name, an unspecified one is returned because there is no ORDER BY.
   */
  public override suspend fun getPlaylistByName(name: String): Playlist? {
    val _sql: String = "SELECT * FROM playlists WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The name is bound as text. Equality uses the column's collation, which is not set in
        // this query.
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfTrackCount: Int = getColumnIndexOrThrow(_stmt, "trackCount")
        val _result: Playlist?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          _result = Playlist(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpTrackCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of the tracks linked to one playlist, in ascending trackOrder. It re-runs on any write to
   * tracks or playlist_track_cross_ref, but not on changes to playlists.
   */
  public override fun getTracksForPlaylist(playlistId: Long): Flow<List<Track>> {
    // The INNER JOIN drops links whose trackId has no matching track. A track linked twice to the
    // same playlist would appear twice. Selecting only t.* keeps the result columns identical to a
    // plain tracks query.
    val _sql: String = """
        |
        |        SELECT t.* FROM tracks t
        |        INNER JOIN playlist_track_cross_ref pt ON t.id = pt.trackId
        |        WHERE pt.playlistId = ?
        |        ORDER BY pt.trackOrder ASC
        |    
        """.trimMargin()
    // playlist_track_cross_ref is observed as well as tracks, so reordering or removing a link
    // re-emits even when no track row changes.
    return createFlow(__db, false, arrayOf("tracks", "playlist_track_cross_ref")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The playlistId filter is bound at position 1. An unknown id yields an empty list.
        _stmt.bindLong(_argIndex, playlistId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        // Rows arrive already sorted by trackOrder, and the list keeps that order.
        val _result: MutableList<Track> = mutableListOf()
        while (_stmt.step()) {
          val _item: Track
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          _item = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, read-only version of getTracksForPlaylist with the same SQL and mapping. It returns
   * the list directly and does not keep watching the tables.
   */
  public override suspend fun getTracksForPlaylistSync(playlistId: Long): List<Track> {
    val _sql: String = """
        |
        |        SELECT t.* FROM tracks t
        |        INNER JOIN playlist_track_cross_ref pt ON t.id = pt.trackId
        |        WHERE pt.playlistId = ?
        |        ORDER BY pt.trackOrder ASC
        |    
        """.trimMargin()
    // The true and false flags here mean read-only with no transaction, the reverse of the write
    // methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, playlistId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMediaStoreId: Int = getColumnIndexOrThrow(_stmt, "mediaStoreId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfFolderPath: Int = getColumnIndexOrThrow(_stmt, "folderPath")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsFtp: Int = getColumnIndexOrThrow(_stmt, "isFtp")
        val _columnIndexOfFtpServerId: Int = getColumnIndexOrThrow(_stmt, "ftpServerId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastPlayedTimestamp")
        // The list is empty when the playlist has no links or when all its linked tracks are gone.
        val _result: MutableList<Track> = mutableListOf()
        while (_stmt.step()) {
          val _item: Track
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMediaStoreId: Long
          _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBitrate: String
          _tmpBitrate = _stmt.getText(_columnIndexOfBitrate)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpFolderPath: String
          _tmpFolderPath = _stmt.getText(_columnIndexOfFolderPath)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsFtp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFtp).toInt()
          _tmpIsFtp = _tmp_1 != 0
          val _tmpFtpServerId: Long
          _tmpFtpServerId = _stmt.getLong(_columnIndexOfFtpServerId)
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedTimestamp: Long
          _tmpLastPlayedTimestamp = _stmt.getLong(_columnIndexOfLastPlayedTimestamp)
          _item = Track(_tmpId,_tmpMediaStoreId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpPath,_tmpUriString,_tmpFormat,_tmpBitrate,_tmpSize,_tmpDateAdded,_tmpFolderPath,_tmpIsFavorite,_tmpIsFtp,_tmpFtpServerId,_tmpPlayCount,_tmpLastPlayedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of every FTP server, re-run on writes to ftp_servers.
   */
  public override fun getAllFtpServers(): Flow<List<FtpServer>> {
    // Sorted by lastConnected descending, then by name ascending. For example, servers with
    // lastConnected 0 sort after any that have connected, and among those the names run
    // alphabetically.
    val _sql: String = "SELECT * FROM ftp_servers ORDER BY lastConnected DESC, name ASC"
    return createFlow(__db, false, arrayOf("ftp_servers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfRemotePath: Int = getColumnIndexOrThrow(_stmt, "remotePath")
        val _columnIndexOfIsPassive: Int = getColumnIndexOrThrow(_stmt, "isPassive")
        val _columnIndexOfIsSsl: Int = getColumnIndexOrThrow(_stmt, "isSsl")
        val _columnIndexOfLastConnected: Int = getColumnIndexOrThrow(_stmt, "lastConnected")
        val _columnIndexOfLastKnownSongCount: Int = getColumnIndexOrThrow(_stmt,
            "lastKnownSongCount")
        val _result: MutableList<FtpServer> = mutableListOf()
        while (_stmt.step()) {
          val _item: FtpServer
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpHost: String
          _tmpHost = _stmt.getText(_columnIndexOfHost)
          val _tmpPort: Int
          // The port is read as Long and narrowed to Int for FtpServer.
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpRemotePath: String
          _tmpRemotePath = _stmt.getText(_columnIndexOfRemotePath)
          val _tmpIsPassive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPassive).toInt()
          // Stored 0/1 flags are turned back into booleans, with any nonzero value read as true.
          _tmpIsPassive = _tmp != 0
          val _tmpIsSsl: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSsl).toInt()
          _tmpIsSsl = _tmp_1 != 0
          val _tmpLastConnected: Long
          _tmpLastConnected = _stmt.getLong(_columnIndexOfLastConnected)
          val _tmpLastKnownSongCount: Int
          _tmpLastKnownSongCount = _stmt.getLong(_columnIndexOfLastKnownSongCount).toInt()
          // FtpServer is built positionally, in the same order that the insert and update adapters
          // bind its columns.
          _item = FtpServer(_tmpId,_tmpName,_tmpHost,_tmpPort,_tmpUsername,_tmpPassword,_tmpRemotePath,_tmpIsPassive,_tmpIsSsl,_tmpLastConnected,_tmpLastKnownSongCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of one server by id. It returns null when absent.
   */
  public override suspend fun getFtpServerById(id: Long): FtpServer? {
    val _sql: String = "SELECT * FROM ftp_servers WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfRemotePath: Int = getColumnIndexOrThrow(_stmt, "remotePath")
        val _columnIndexOfIsPassive: Int = getColumnIndexOrThrow(_stmt, "isPassive")
        val _columnIndexOfIsSsl: Int = getColumnIndexOrThrow(_stmt, "isSsl")
        val _columnIndexOfLastConnected: Int = getColumnIndexOrThrow(_stmt, "lastConnected")
        val _columnIndexOfLastKnownSongCount: Int = getColumnIndexOrThrow(_stmt,
            "lastKnownSongCount")
        val _result: FtpServer?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpHost: String
          _tmpHost = _stmt.getText(_columnIndexOfHost)
          val _tmpPort: Int
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpRemotePath: String
          _tmpRemotePath = _stmt.getText(_columnIndexOfRemotePath)
          val _tmpIsPassive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPassive).toInt()
          _tmpIsPassive = _tmp != 0
          val _tmpIsSsl: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSsl).toInt()
          _tmpIsSsl = _tmp_1 != 0
          val _tmpLastConnected: Long
          _tmpLastConnected = _stmt.getLong(_columnIndexOfLastConnected)
          val _tmpLastKnownSongCount: Int
          _tmpLastKnownSongCount = _stmt.getLong(_columnIndexOfLastKnownSongCount).toInt()
          _result = FtpServer(_tmpId,_tmpName,_tmpHost,_tmpPort,_tmpUsername,_tmpPassword,_tmpRemotePath,_tmpIsPassive,_tmpIsSsl,_tmpLastConnected,_tmpLastKnownSongCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of the single settings row with id 1. It emits null until such a row exists, then
   * re-emits after every write to user_settings.
   */
  public override fun getUserSettings(): Flow<UserSettings?> {
    // Only id 1 is ever read. A settings row saved under another id is stored but never returned
    // by this method or by getUserSettingsSync.
    val _sql: String = "SELECT * FROM user_settings WHERE id = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("user_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfEqualizerPreset: Int = getColumnIndexOrThrow(_stmt, "equalizerPreset")
        val _columnIndexOfEqualizerBands: Int = getColumnIndexOrThrow(_stmt, "equalizerBands")
        val _columnIndexOfBassBoostStrength: Int = getColumnIndexOrThrow(_stmt, "bassBoostStrength")
        val _columnIndexOfVirtualizerStrength: Int = getColumnIndexOrThrow(_stmt,
            "virtualizerStrength")
        val _columnIndexOfPlaybackSpeed: Int = getColumnIndexOrThrow(_stmt, "playbackSpeed")
        val _columnIndexOfPlaybackPitch: Int = getColumnIndexOrThrow(_stmt, "playbackPitch")
        val _columnIndexOfAudioBalance: Int = getColumnIndexOrThrow(_stmt, "audioBalance")
        val _columnIndexOfIsStrictOffline: Int = getColumnIndexOrThrow(_stmt, "isStrictOffline")
        val _columnIndexOfIsCarMode: Int = getColumnIndexOrThrow(_stmt, "isCarMode")
        val _columnIndexOfBackendServerUrl: Int = getColumnIndexOrThrow(_stmt, "backendServerUrl")
        val _columnIndexOfAuthToken: Int = getColumnIndexOrThrow(_stmt, "authToken")
        val _columnIndexOfLoggedInUsername: Int = getColumnIndexOrThrow(_stmt, "loggedInUsername")
        val _columnIndexOfLoggedInEmail: Int = getColumnIndexOrThrow(_stmt, "loggedInEmail")
        val _columnIndexOfLastSyncedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastSyncedTimestamp")
        val _columnIndexOfSeekStepSeconds: Int = getColumnIndexOrThrow(_stmt, "seekStepSeconds")
        val _columnIndexOfIsShakeToSkipEnabled: Int = getColumnIndexOrThrow(_stmt,
            "isShakeToSkipEnabled")
        val _columnIndexOfShakeSensitivity: Int = getColumnIndexOrThrow(_stmt, "shakeSensitivity")
        // Null when there is no row with id 1. Otherwise this holds all 19 fields mapped from the
        // one row.
        val _result: UserSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id column is read as Long and narrowed to the Int type of UserSettings.id.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpEqualizerPreset: String
          _tmpEqualizerPreset = _stmt.getText(_columnIndexOfEqualizerPreset)
          val _tmpEqualizerBands: String
          _tmpEqualizerBands = _stmt.getText(_columnIndexOfEqualizerBands)
          val _tmpBassBoostStrength: Int
          _tmpBassBoostStrength = _stmt.getLong(_columnIndexOfBassBoostStrength).toInt()
          val _tmpVirtualizerStrength: Int
          _tmpVirtualizerStrength = _stmt.getLong(_columnIndexOfVirtualizerStrength).toInt()
          val _tmpPlaybackSpeed: Float
          // Double columns are narrowed to Float. The value round-trips exactly for anything that
          // was stored from a Float by the insert adapter.
          _tmpPlaybackSpeed = _stmt.getDouble(_columnIndexOfPlaybackSpeed).toFloat()
          val _tmpPlaybackPitch: Float
          _tmpPlaybackPitch = _stmt.getDouble(_columnIndexOfPlaybackPitch).toFloat()
          val _tmpAudioBalance: Float
          _tmpAudioBalance = _stmt.getDouble(_columnIndexOfAudioBalance).toFloat()
          val _tmpIsStrictOffline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsStrictOffline).toInt()
          // The three settings flags decode with != 0, matching the 1/0 written by the adapter.
          _tmpIsStrictOffline = _tmp != 0
          val _tmpIsCarMode: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsCarMode).toInt()
          _tmpIsCarMode = _tmp_1 != 0
          val _tmpBackendServerUrl: String
          _tmpBackendServerUrl = _stmt.getText(_columnIndexOfBackendServerUrl)
          val _tmpAuthToken: String
          _tmpAuthToken = _stmt.getText(_columnIndexOfAuthToken)
          val _tmpLoggedInUsername: String
          _tmpLoggedInUsername = _stmt.getText(_columnIndexOfLoggedInUsername)
          val _tmpLoggedInEmail: String
          _tmpLoggedInEmail = _stmt.getText(_columnIndexOfLoggedInEmail)
          val _tmpLastSyncedTimestamp: Long
          _tmpLastSyncedTimestamp = _stmt.getLong(_columnIndexOfLastSyncedTimestamp)
          val _tmpSeekStepSeconds: Int
          _tmpSeekStepSeconds = _stmt.getLong(_columnIndexOfSeekStepSeconds).toInt()
          val _tmpIsShakeToSkipEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsShakeToSkipEnabled).toInt()
          _tmpIsShakeToSkipEnabled = _tmp_2 != 0
          val _tmpShakeSensitivity: Float
          _tmpShakeSensitivity = _stmt.getDouble(_columnIndexOfShakeSensitivity).toFloat()
          // UserSettings is built positionally, in the insert adapter's column order. All 19
          // arguments must stay aligned with the constructor.
          _result = UserSettings(_tmpId,_tmpThemeMode,_tmpEqualizerPreset,_tmpEqualizerBands,_tmpBassBoostStrength,_tmpVirtualizerStrength,_tmpPlaybackSpeed,_tmpPlaybackPitch,_tmpAudioBalance,_tmpIsStrictOffline,_tmpIsCarMode,_tmpBackendServerUrl,_tmpAuthToken,_tmpLoggedInUsername,_tmpLoggedInEmail,_tmpLastSyncedTimestamp,_tmpSeekStepSeconds,_tmpIsShakeToSkipEnabled,_tmpShakeSensitivity)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, read-only fetch of the id 1 settings row. It returns null when the row has not been
   * saved yet.
   */
  public override suspend fun getUserSettingsSync(): UserSettings? {
    val _sql: String = "SELECT * FROM user_settings WHERE id = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfEqualizerPreset: Int = getColumnIndexOrThrow(_stmt, "equalizerPreset")
        val _columnIndexOfEqualizerBands: Int = getColumnIndexOrThrow(_stmt, "equalizerBands")
        val _columnIndexOfBassBoostStrength: Int = getColumnIndexOrThrow(_stmt, "bassBoostStrength")
        val _columnIndexOfVirtualizerStrength: Int = getColumnIndexOrThrow(_stmt,
            "virtualizerStrength")
        val _columnIndexOfPlaybackSpeed: Int = getColumnIndexOrThrow(_stmt, "playbackSpeed")
        val _columnIndexOfPlaybackPitch: Int = getColumnIndexOrThrow(_stmt, "playbackPitch")
        val _columnIndexOfAudioBalance: Int = getColumnIndexOrThrow(_stmt, "audioBalance")
        val _columnIndexOfIsStrictOffline: Int = getColumnIndexOrThrow(_stmt, "isStrictOffline")
        val _columnIndexOfIsCarMode: Int = getColumnIndexOrThrow(_stmt, "isCarMode")
        val _columnIndexOfBackendServerUrl: Int = getColumnIndexOrThrow(_stmt, "backendServerUrl")
        val _columnIndexOfAuthToken: Int = getColumnIndexOrThrow(_stmt, "authToken")
        val _columnIndexOfLoggedInUsername: Int = getColumnIndexOrThrow(_stmt, "loggedInUsername")
        val _columnIndexOfLoggedInEmail: Int = getColumnIndexOrThrow(_stmt, "loggedInEmail")
        val _columnIndexOfLastSyncedTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastSyncedTimestamp")
        val _columnIndexOfSeekStepSeconds: Int = getColumnIndexOrThrow(_stmt, "seekStepSeconds")
        val _columnIndexOfIsShakeToSkipEnabled: Int = getColumnIndexOrThrow(_stmt,
            "isShakeToSkipEnabled")
        val _columnIndexOfShakeSensitivity: Int = getColumnIndexOrThrow(_stmt, "shakeSensitivity")
        // Same null-or-row rule as getUserSettings, so callers must handle the not-yet-saved case.
        val _result: UserSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpEqualizerPreset: String
          _tmpEqualizerPreset = _stmt.getText(_columnIndexOfEqualizerPreset)
          val _tmpEqualizerBands: String
          _tmpEqualizerBands = _stmt.getText(_columnIndexOfEqualizerBands)
          val _tmpBassBoostStrength: Int
          _tmpBassBoostStrength = _stmt.getLong(_columnIndexOfBassBoostStrength).toInt()
          val _tmpVirtualizerStrength: Int
          _tmpVirtualizerStrength = _stmt.getLong(_columnIndexOfVirtualizerStrength).toInt()
          val _tmpPlaybackSpeed: Float
          _tmpPlaybackSpeed = _stmt.getDouble(_columnIndexOfPlaybackSpeed).toFloat()
          val _tmpPlaybackPitch: Float
          _tmpPlaybackPitch = _stmt.getDouble(_columnIndexOfPlaybackPitch).toFloat()
          val _tmpAudioBalance: Float
          _tmpAudioBalance = _stmt.getDouble(_columnIndexOfAudioBalance).toFloat()
          val _tmpIsStrictOffline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsStrictOffline).toInt()
          _tmpIsStrictOffline = _tmp != 0
          val _tmpIsCarMode: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsCarMode).toInt()
          _tmpIsCarMode = _tmp_1 != 0
          val _tmpBackendServerUrl: String
          _tmpBackendServerUrl = _stmt.getText(_columnIndexOfBackendServerUrl)
          val _tmpAuthToken: String
          _tmpAuthToken = _stmt.getText(_columnIndexOfAuthToken)
          val _tmpLoggedInUsername: String
          _tmpLoggedInUsername = _stmt.getText(_columnIndexOfLoggedInUsername)
          val _tmpLoggedInEmail: String
          _tmpLoggedInEmail = _stmt.getText(_columnIndexOfLoggedInEmail)
          val _tmpLastSyncedTimestamp: Long
          _tmpLastSyncedTimestamp = _stmt.getLong(_columnIndexOfLastSyncedTimestamp)
          val _tmpSeekStepSeconds: Int
          _tmpSeekStepSeconds = _stmt.getLong(_columnIndexOfSeekStepSeconds).toInt()
          val _tmpIsShakeToSkipEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsShakeToSkipEnabled).toInt()
          _tmpIsShakeToSkipEnabled = _tmp_2 != 0
          val _tmpShakeSensitivity: Float
          _tmpShakeSensitivity = _stmt.getDouble(_columnIndexOfShakeSensitivity).toFloat()
          _result = UserSettings(_tmpId,_tmpThemeMode,_tmpEqualizerPreset,_tmpEqualizerBands,_tmpBassBoostStrength,_tmpVirtualizerStrength,_tmpPlaybackSpeed,_tmpPlaybackPitch,_tmpAudioBalance,_tmpIsStrictOffline,_tmpIsCarMode,_tmpBackendServerUrl,_tmpAuthToken,_tmpLoggedInUsername,_tmpLoggedInEmail,_tmpLastSyncedTimestamp,_tmpSeekStepSeconds,_tmpIsShakeToSkipEnabled,_tmpShakeSensitivity)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of all A-B sequences, newest createdAt first, re-run on writes to ab_sequences.
   */
  public override fun getAllAbSequences(): Flow<List<AbSequence>> {
    val _sql: String = "SELECT * FROM ab_sequences ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("ab_sequences")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSegmentsJson: Int = getColumnIndexOrThrow(_stmt, "segmentsJson")
        val _result: MutableList<AbSequence> = mutableListOf()
        while (_stmt.step()) {
          val _item: AbSequence
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSegmentsJson: String
          _tmpSegmentsJson = _stmt.getText(_columnIndexOfSegmentsJson)
          // segmentsJson is passed through as the stored string, without parsing.
          _item = AbSequence(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpSegmentsJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of one sequence by id. It returns null when absent.
   */
  public override suspend fun getAbSequenceById(id: Long): AbSequence? {
    val _sql: String = "SELECT * FROM ab_sequences WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSegmentsJson: Int = getColumnIndexOrThrow(_stmt, "segmentsJson")
        val _result: AbSequence?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSegmentsJson: String
          _tmpSegmentsJson = _stmt.getText(_columnIndexOfSegmentsJson)
          // Builds the single result in the AbSequence constructor's order.
          _result = AbSequence(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpSegmentsJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id inside a write transaction without first loading the entity. This statement on
   * its own removes only the tracks row.
   */
  public override suspend fun deleteTrackById(id: Long): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM tracks WHERE id = ?"
    // use closes the prepared statement when the block ends, even if binding or stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // For a DELETE, step runs the statement once. Its Boolean result is ignored, and an unknown
      // id simply affects no rows.
      _stmt.step()
    }
  }

  /**
   * Sets only the isFavorite column of one track, leaving the other fields untouched.
   */
  public override suspend fun setTrackFavorite(id: Long, isFavorite: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE tracks SET isFavorite = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The flag is encoded as 1 or 0, which is the same encoding the adapters use and the value
      // getFavoriteTracks tests for.
      val _tmp: Int = if (isFavorite) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // The second placeholder is the WHERE id.
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Increments playCount inside SQL and stamps lastPlayedTimestamp in the same statement. The
   * count therefore does not depend on a value read earlier, unlike a full updateTrack.
   */
  public override suspend fun recordTrackPlayed(id: Long, timestamp: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE tracks SET playCount = playCount + 1, lastPlayedTimestamp = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The timestamp is bound at position 1 and the id at position 2, matching the order of the
      // two placeholders in the SQL.
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes a playlist by id. This statement alone does not remove its link rows.
   */
  public override suspend fun deletePlaylistById(id: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM playlists WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Removes the links between one playlist and one track. Every matching link row is deleted, so a
   * track linked more than once disappears entirely. Stored trackCount is left unchanged.
   */
  public override suspend fun removeTrackFromPlaylist(playlistId: Long, trackId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlist_track_cross_ref WHERE playlistId = ? AND trackId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // playlistId fills the first placeholder and trackId the second, so swapping the arguments
      // would target a different pair.
      _stmt.bindLong(_argIndex, playlistId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, trackId)
      _stmt.step()
    }
  }

  /**
   * Deletes every link row for the playlist, leaving the playlist row and the tracks themselves in
   * place.
   */
  public override suspend fun clearPlaylistTracks(playlistId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlist_track_cross_ref WHERE playlistId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, playlistId)
      _stmt.step()
    }
  }

  /**
   * Recomputes one playlist's stored trackCount with the same counting rule as getAllPlaylists:
   * links whose track still exists.
   */
  public override suspend fun updatePlaylistTrackCount(playlistId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE playlists SET trackCount = (SELECT COUNT(*) FROM playlist_track_cross_ref pt INNER JOIN tracks t ON pt.trackId = t.id WHERE pt.playlistId = ?) WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The same playlistId fills both placeholders: the subquery filter and the WHERE that picks
      // the row to update. For example, 5 links of which 4 still have tracks set trackCount to 4.
      _stmt.bindLong(_argIndex, playlistId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, playlistId)
      _stmt.step()
    }
  }

  /**
   * Recomputes trackCount for every playlist in one statement. Each row's correlated subquery
   * counts its own surviving links, so playlists with none get 0.
   */
  public override suspend fun reconcileAllPlaylistTrackCounts(): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE playlists SET trackCount = (SELECT COUNT(*) FROM playlist_track_cross_ref pt INNER JOIN tracks t ON pt.trackId = t.id WHERE pt.playlistId = playlists.id)"
    // There are no parameters to bind, so one step executes the whole update.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Deletes a sequence by id in a write transaction. An unknown id affects nothing.
   */
  public override suspend fun deleteAbSequenceById(id: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM ab_sequences WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Holds the list of type converters this DAO requires.
   */
  public companion object {
    /**
     * No type converters are needed, because every stored field maps directly to a long, double or
     * text column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
