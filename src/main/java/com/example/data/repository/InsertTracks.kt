/*
 * Hands tracks to the DAO, skipping the call for empty lists.
 */
package com.example.data.repository

import com.example.data.model.Track

suspend fun MusicRepository.insertTracks(tracks: List<Track>) {
    if (tracks.isNotEmpty()) {
        dao.insertTracks(tracks)
    }
}
