/*
 * Builds an ExtendedTrackInfo for one track in several stages. First it opens the track's source
 * with MediaMetadataRetriever to read genre, year, MIME type, bitrate, sample rate and embedded
 * artwork. It then asks readChannelCount, which opens the same kind of source with MediaExtractor,
 * for the channel count. Next it takes the exact size and the modified date from the file on disk
 * when its path exists. Finally, fallback strings fill most values that are still null.
 */
package com.example.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Log

import com.example.data.model.Track

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun loadExtendedTrackInfo(track: Track, context: Context): ExtendedTrackInfo {
    var genre: String? = null
    var year: String? = null
    var mimeType: String? = null
    // Starts from the track's own bitrate, with a blank value treated as null; it is replaced only
    // when the retriever reports a positive kbps value.
    var bitrate: String? = track.bitrate.ifBlank { null }
    var sampleRate: String? = null
    var channelsStr: String? = null
    var embeddedArtwork: Bitmap? = null

    val retriever = MediaMetadataRetriever()
    try {
        // Source priority: content and android.resource URIs go through the Context, then a path
        // that exists on disk, then any non-blank URI, and last a non-blank path even if it does
        // not exist.
        if (track.uriString.isNotBlank() && (track.uriString.startsWith("content://") || track.uriString.startsWith("android.resource://"))) {
            retriever.setDataSource(context, Uri.parse(track.uriString))
        } else if (track.path.isNotBlank() && File(track.path).exists()) {
            retriever.setDataSource(track.path)
        } else if (track.uriString.isNotBlank()) {
            retriever.setDataSource(context, Uri.parse(track.uriString))
        } else if (track.path.isNotBlank()) {
            retriever.setDataSource(track.path)
        }

        genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)
        // When the year key is missing, the date key is used instead.
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
            ?: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
        mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        
        // Let's get actual raw bit rate
        val rawBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        if (!rawBitrate.isNullOrBlank()) {
            val bpsLong = rawBitrate.toLongOrNull()
            // For example, "320000" gives 320000 / 1000 = 320, so "320 kbps". A value under 1000
            // gives 0, and a non-numeric value gives null; both keep the earlier bitrate.
            val kbpsLong = if (bpsLong != null) bpsLong / 1000 else null
            if (kbpsLong != null && kbpsLong > 0) {
                bitrate = "$kbpsLong kbps"
            }
        }

        // The sample-rate key is read only on Android 12 (S) and later; on older versions
        // sampleRate stays null and later becomes "44,100 Hz".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val rawSample = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE)
            if (rawSample != null) {
                sampleRate = "$rawSample Hz"
            }
        }

        // Read from a separate MediaExtractor, which is opened and released inside
        // readChannelCount.
        val rawChannels = readChannelCount(track, context)
        // A missing count gives "Stereo".
        channelsStr = if (rawChannels != null) "$rawChannels Channels" else "Stereo"

        val artBytes = retriever.embeddedPicture
        if (artBytes != null && artBytes.isNotEmpty()) {
            embeddedArtwork = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.size)
        }
    } catch (e: Exception) {
        // Fields assigned before the failure keep their values; the rest stay null and get the
        // defaults below.
        Log.w("AudioMetadataUtils", "Failed to retrieve extended metadata for track ${track.title}: ${e.message}")
    } finally {
        try {
            retriever.release()
        } catch (ignored: Exception) {}
    }

    // Still inspect physical file existence and dates
    val file = if (track.path.isNotBlank()) File(track.path) else null
    // Falls back to track.size when there is no path or the file is missing.
    val exactSize = if (file != null && file.exists()) file.length() else track.size
    var modifiedDateStr: String? = null
    // File.lastModified returns 0 when the time is unknown, and in that case the modified date
    // stays null.
    if (file != null && file.exists() && file.lastModified() > 0) {
        val sdfModified = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        modifiedDateStr = sdfModified.format(Date(file.lastModified()))
    }

    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    // Date takes milliseconds since the epoch, so track.dateAdded is read as milliseconds.
    val addedDateStr = sdf.format(Date(track.dateAdded))

    // Fill in defaults where the retriever or the track gave no value
    // Used only when the track gives no formatted size, e.g. 5,242,880 bytes gives "5.00 MB".
    val finalFileSizeStr = if (track.getFormattedSize().isNotBlank()) track.getFormattedSize() else "%.2f MB".format(Locale.getDefault(), exactSize / (1024.0 * 1024.0))
    // For example, format "MP3" gives "audio/mp3" when the retriever reports no MIME type.
    val finalMimeType = mimeType ?: "audio/${track.format.lowercase()}"
    val finalBitrate = bitrate ?: "Standard Hi-Fi"
    val finalSampleRate = sampleRate ?: "44,100 Hz"
    val finalChannels = channelsStr ?: "Stereo"
    val finalFilePath = if (track.path.isNotBlank()) track.path else track.uriString
    // Uses the track's folder first, then the parent directory of its path, and then "Storage".
    val finalFolderPath = if (track.folderPath.isNotBlank()) track.folderPath else (file?.parent ?: "Storage")

    return ExtendedTrackInfo(
        title = track.title,
        artist = track.artist,
        album = track.album,
        genre = genre,
        year = year,
        durationFormatted = track.getFormattedDuration(),
        durationExactMs = track.duration,
        sizeFormatted = finalFileSizeStr,
        sizeExactBytes = exactSize,
        format = track.format,
        mimeType = finalMimeType,
        bitrate = finalBitrate,
        sampleRate = finalSampleRate,
        channels = finalChannels,
        filePath = finalFilePath,
        folderPath = finalFolderPath,
        dateCreatedFormatted = addedDateStr,
        dateModifiedFormatted = modifiedDateStr,
        artworkBitmap = embeddedArtwork
    )
}

/**
 * The retriever has no channel key (its track count counts the container's tracks), so the
 * channel count of the first audio track is read with MediaExtractor from the source the
 * retriever uses; null when it cannot be read.
 */
private fun readChannelCount(track: Track, context: Context): Int? {
    val extractor = MediaExtractor()
    // Takes the formats of all tracks in the container, picks the first one whose MIME starts with
    // "audio/", and reads its channel count. With no audio track the result is null, and an absent
    // channel key throws and ends in the catch as null.
    return try {
        // A blank path makes File("").exists() false, so this branch takes the URI. If the URI is
        // blank, the path is used even when that file is missing.
        if (track.uriString.isNotBlank() && (track.uriString.startsWith("content://") || track.uriString.startsWith("android.resource://") || !File(track.path).exists())) {
            extractor.setDataSource(context, Uri.parse(track.uriString), null)
        } else {
            extractor.setDataSource(track.path)
        }
        (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
            .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
            ?.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    } catch (e: Exception) {
        null
    } finally {
        // The extractor is released on every exit, including after failures.
        extractor.release()
    }
}
