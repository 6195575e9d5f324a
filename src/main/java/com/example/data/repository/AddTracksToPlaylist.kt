/*
 * Links each track id to the playlist, then updates the playlist's count once, even for an empty
 * list.
 */
package com.example.data.repository

import com.example.data.model.PlaylistTrackCrossRef

suspend fun MusicRepository.addTracksToPlaylist(
    trackIds: List<Long>,
    playlistId: Long
) {
    for (id in trackIds) {
        dao.insertPlaylistTrackRef(PlaylistTrackCrossRef(playlistId = playlistId, trackId = id))
    }
    dao.updatePlaylistTrackCount(playlistId)
}
