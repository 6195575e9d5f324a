/*
 * Toggles a track's favorite flag in both the DAO and the player engine, first resolving an id of
 * 0 to a stored row.
 */
package com.example.data.repository

import com.example.data.model.Track

import kotlinx.coroutines.flow.firstOrNull

internal suspend fun MusicRepository.toggleFavoriteBody(track: Track) {
    var targetId = track.id
    if (targetId == 0L) {
        // id-ul e 0 → cautam dupa path in DB
        val existing = dao.getAllTracks().firstOrNull()?.find { it.path == track.path }
        // If no stored track has the same path, the track is inserted and the id insertTrack
        // returns is used.
        targetId = existing?.id ?: dao.insertTrack(track)
    }
    // The new state is derived from the passed track's flag, not from the stored row.
    val newState = !track.isFavorite
    dao.setTrackFavorite(targetId, newState)
    playerEngine.updateTrackFavorite(targetId, newState)
}
