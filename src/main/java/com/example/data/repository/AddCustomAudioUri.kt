/*
 * Creates a track row for a user-picked audio URI, inserts it and reads it back by the id the
 * insert returns.
 */
package com.example.data.repository

import android.net.Uri
import com.example.data.model.Track

suspend fun MusicRepository.addCustomAudioUri(fileName: String, uri: Uri): Track? {
    // "song.flac" gives FLAC; a name with no dot defaults to MP3.
    val extension = fileName.substringAfterLast('.', "MP3").uppercase()
    val name = fileName.substringBeforeLast('.')
    val track = Track(
        title = name,
        artist = "Local File",
        album = "Custom Files",
        uriString = uri.toString(),
        format = extension,
        dateAdded = System.currentTimeMillis()
    )
    val id = dao.insertTrack(track)
    return dao.getTrackById(id)
}
