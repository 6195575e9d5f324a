/*
 * Draws one track of the selected playlist as a row with an artwork thumbnail, the title, artist
 * and duration, and a remove button. The class only holds the row's inputs. Its invoke extension
 * on ColumnScope emits the layout, so it has to be called inside a Column. A click on the button
 * runs a PlaylistsScreenRemoveTrackAction, which passes the playlist id and track id to
 * onRemoveTrack.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.TrackArtworkThumbnail
import com.example.data.model.Playlist
import com.example.data.model.Track
import com.example.playback.PlaybackState
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

internal class PlaylistsScreenTrackRow(
    private val track: Track,
    private val isCurrent: Boolean,
    private val playbackState: PlaybackState,
    private val onRemoveTrack: (Long, Long) -> Unit,
    private val selectedPlaylist: Playlist,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only the current track shows as playing, and only while playback runs; a current but
            // paused track gets isCurrent true and isPlaying false.
            val isPlaying = isCurrent && playbackState.isPlaying
            TrackArtworkThumbnail(
                track = track,
                isPlaying = isPlaying,
                isCurrent = isCurrent,
                size = 40.dp,
                shape = RoundedCornerShape(10.dp),
                iconSize = 18.dp
            )

            // Weight 1f gives the text all the width left beside the 40dp thumbnail and 36dp
            // button, and long titles stay on one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(track.title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.textPrimary, maxLines = 1)
                // No line limit here, so a long artist name can wrap.
                Text("${track.artist} • ${track.getFormattedDuration()}", fontSize = 11.sp, color = MaterialTheme.colorScheme.textSecondary)
            }

            // The action reads the ids only when clicked.
            IconButton(onClick = PlaylistsScreenRemoveTrackAction(onRemoveTrack, selectedPlaylist, track), modifier = Modifier.size(36.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Remove", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
            }
        }
    }
}
