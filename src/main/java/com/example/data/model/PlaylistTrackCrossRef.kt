/*
 * Links one track to one playlist at a position; the pair is the key.
 */
package com.example.data.model

data class PlaylistTrackCrossRef(
    val playlistId: Long,
    val trackId: Long,
    val trackOrder: Int = 0
)
