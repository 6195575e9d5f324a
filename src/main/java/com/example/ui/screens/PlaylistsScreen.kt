package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MusicViewModel
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The Playlists tab: the playlists with their counts, or the tracks of the one opened. */
@Composable
fun PlaylistsScreen(viewModel: MusicViewModel) {
    val playlists by viewModel.playlists.collectAsState()
    val selectedPlaylist by viewModel.selectedPlaylist.collectAsState()
    val playlistTracks by viewModel._playlistTracks.collectAsState()
    val playbackState by viewModel.playbackState.collectAsState()
    val onRemoveTrack: (Long, Long) -> Unit = { playlistId, trackId -> viewModel.removeTrackFromPlaylist(playlistId, trackId) }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        val opened = selectedPlaylist
        if (opened == null) {
            Text("Playlists", color = MaterialTheme.colorScheme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (playlists.isEmpty()) Text("No playlists yet", color = MaterialTheme.colorScheme.textSecondary)
            LazyColumn {
                items(playlists, key = { it.id }) { playlist ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = PlaylistsScreenSelectPlaylistAction({ viewModel.openPlaylist(it) }, playlist)).padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(playlist.name, color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
                            Text("${playlist.trackCount} tracks", color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
                        }
                        IconButton(onClick = PlaylistsScreenDeletePlaylistAction({ viewModel.deletePlaylist(it) }, playlist)) {
                            Icon(Icons.Default.Delete, "Delete Playlist", tint = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.openPlaylist(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                Text(opened.name, color = MaterialTheme.colorScheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            LazyColumn {
                items(playlistTracks, key = { it.id }) { track ->
                    Column(Modifier.clickable(onClick = PlaylistsScreenPlayTrackAction({ t, queue -> viewModel.playTracks(t, queue) }, track, playlistTracks))) {
                        with(PlaylistsScreenTrackRow(track, playbackState.currentTrack?.id == track.id, playbackState, onRemoveTrack, opened)) { invoke() }
                    }
                }
            }
        }
    }
}
