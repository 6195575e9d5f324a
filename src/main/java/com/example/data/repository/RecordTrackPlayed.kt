package com.example.data.repository

import com.example.data.model.Track

/**
 * Only the track's id and the current time reach the DAO; other fields are ignored.
 */
suspend fun MusicRepository.recordTrackPlayed(track: Track) = dao.recordTrackPlayed(track.id, System.currentTimeMillis())
