/*
 * One playable item, local or from an FTP server, stored as a row in the tracks table.
 */
package com.example.data.model

import java.util.Locale

/**
 * PlayerEngine plays path when it is not blank and otherwise parses uriString. duration is in
 * milliseconds: 3,725,000 formats as 62:05. A size of 524,288 bytes shows as 512 KB, and 3,145,728
 * bytes as 3.0 MB.
 */
data class Track(
    val id: Long = 0,
    val mediaStoreId: Long = 0,
    val title: String = "",
    val artist: String = "Unknown Artist",
    val album: String = "Unknown Album",
    val duration: Long = 0,
    val path: String = "",
    val uriString: String = "",
    val format: String = "",
    val bitrate: String = "",
    val size: Long = 0,
    val dateAdded: Long = 0,
    val folderPath: String = "",
    val isFavorite: Boolean = false,
    val isFtp: Boolean = false,
    val ftpServerId: Long = 0,
    val playCount: Int = 0,
    val lastPlayedTimestamp: Long = 0
) {
    /** mm:ss, minutes not wrapped into hours, as PlaybackState formats its times. */
    fun getFormattedDuration(): String = "%02d:%02d".format((duration / 1000) / 60, (duration / 1000) % 60)

    /** KB below one megabyte, else MB with one decimal, as FtpRemoteFile shows sizes. */
    fun getFormattedSize(): String =
        if (size < 1024 * 1024) "${size / 1024} KB" else String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0))
}
