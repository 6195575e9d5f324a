/*
 * Holds one audio track's metadata as immutable values, pairing display strings with exact
 * duration and size numbers plus optional artwork, and renders it as a line-per-field text
 * summary.
 */
package com.example.util

import android.graphics.Bitmap

/**
 * Rich track metadata bundle.
 */
data class ExtendedTrackInfo(
    val title: String,
    val artist: String,
    val album: String,
    val genre: String?,
    val year: String?,
    val durationFormatted: String,
    val durationExactMs: Long,
    val sizeFormatted: String,
    val sizeExactBytes: Long,
    val format: String,
    val mimeType: String?,
    val bitrate: String?,
    val sampleRate: String?,
    val channels: String?,
    val filePath: String,
    val folderPath: String,
    val dateCreatedFormatted: String,
    val dateModifiedFormatted: String?,
    val artworkBitmap: Bitmap?
) {
    /**
     * Renders the metadata as a line-by-line summary string; absent optional fields are skipped.
     */
    fun toFormattedSummary(): String {
        val sb = StringBuilder()
        sb.appendLine("🎵 Track Title: $title")
        sb.appendLine("👤 Artist: $artist")
        sb.appendLine("💿 Album: $album")
        // Only null skips a line; an empty genre string still prints a labelled line with nothing
        // after it.
        if (genre != null) sb.appendLine("🏷️ Genre: $genre")
        if (year != null) sb.appendLine("📅 Year: $year")
        // Integer division truncates to whole seconds, so 215999 ms shows as 215 seconds.
        sb.appendLine("⏱️ Duration: $durationFormatted (${durationExactMs / 1000} seconds)")
        sb.appendLine("📦 File Size: $sizeFormatted (${sizeExactBytes} bytes)")
        // A null MIME type falls back to the literal "Audio" rather than dropping the line.
        sb.appendLine("🎧 Format & Codec: $format (${mimeType ?: "Audio"})")
        if (bitrate != null) sb.appendLine("⚡ Bitrate: $bitrate")
        if (sampleRate != null) sb.appendLine("📊 Sample Rate: $sampleRate")
        if (channels != null) sb.appendLine("🔊 Channels: $channels")
        sb.appendLine("📂 Location: $filePath")
        sb.appendLine("📁 Folder: $folderPath")
        sb.appendLine("🕒 Date Added: $dateCreatedFormatted")
        if (dateModifiedFormatted != null) sb.appendLine("🔄 Last Modified: $dateModifiedFormatted")
        // Each appendLine adds a newline, so the returned text ends with one.
        return sb.toString()
    }
}
