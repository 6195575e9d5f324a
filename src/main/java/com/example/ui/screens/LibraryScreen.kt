package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.OrangeGlow
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Top-level vals are created once, so every call site shares one lambda instance instead of
 * building a new one on each recomposition.
 */
private val searchPlaceholder = @Composable { Text("Search tracks, artists, folders...", fontSize = 13.sp) }

private val searchIcon = @Composable { Icon(Icons.Default.Search, "Search", Modifier.size(20.dp), OrangePrimary) }

/**
 * With no tint given, Icon falls back to the ambient content color, unlike the fixed orange tints
 * used elsewhere.
 */
private val clearIcon = @Composable { Icon(Icons.Default.Clear, "Clear", Modifier.size(18.dp)) }

private val importIcon = @Composable { Icon(Icons.Default.Add, "Import Audio File", Modifier.size(24.dp), Color.White) }

/**
 * The RowScope receiver limits this to Row-based slots such as Button content; the null
 * description keeps screen readers to the "Play" text only.
 */
private val playButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Play", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * The text color is read from the color scheme each time this runs, so it follows the active
 * theme, while the icon's orange tint stays fixed.
 */
private val queueButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.QueueMusic, null, Modifier.size(16.dp), OrangePrimary)
    Spacer(Modifier.width(4.dp))
    Text("+ Queue", color = MaterialTheme.colorScheme.textPrimary, fontSize = 12.sp)
}

private val shareIconLabel = @Composable { Icon(Icons.Default.Share, "Share Selected Tracks", Modifier.size(18.dp), OrangeGlow) }

private val addToPlaylistIcon = @Composable { Icon(Icons.Default.PlaylistAdd, "Add to Playlist", Modifier.size(18.dp), OrangeGlow) }

/**
 * The tint comes from the color scheme of the theme in effect where this is invoked.
 */
private val closeIcon = @Composable { Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = MaterialTheme.colorScheme.textSecondary) }

private val createPlaylistButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, null, Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Create New Playlist", fontWeight = FontWeight.Bold)
}

private val newPlaylistNameLabel = @Composable { Text("New Playlist Name") }

private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.textSecondary)
}

private val createAndAddButtonContent: @Composable RowScope.() -> Unit = { Text("Create & Add") }

/**
 * A shared no-op for slots that need a composable but show nothing.
 */
private val emptyContent: @Composable () -> Unit = {}

private val playFolderIcon = @Composable { Icon(Icons.Default.PlayArrow, "Play Folder", Modifier.size(20.dp), OrangePrimary) }

private val folderOptionsIcon = @Composable { Icon(Icons.Default.MoreVert, "Folder Options", Modifier.size(20.dp), MaterialTheme.colorScheme.textSecondary) }

/**
 * A null description marks the icon as decorative, so accessibility services announce nothing for
 * it.
 */
private val playIcon = @Composable { Icon(Icons.Default.PlayArrow, null, tint = OrangePrimary) }

private val addFolderToQueueLabel = @Composable { Text("Add Folder to Playing Queue") }

private val queueIcon = @Composable { Icon(Icons.Default.QueueMusic, null, tint = OrangeGlow) }

private val moreOptionsIcon = @Composable { Icon(Icons.Default.MoreVert, "More Options", Modifier.size(20.dp), MaterialTheme.colorScheme.textSecondary) }

private val addToPlayingQueueLabel = @Composable { Text("Add to Playing Queue") }

private val queueIconWithPrimary = @Composable { Icon(Icons.Default.QueueMusic, null, tint = OrangePrimary) }

private val shareTrackLabel = @Composable { Text("Share Track") }

private val shareIconPrimary = @Composable { Icon(Icons.Default.Share, null, tint = OrangePrimary) }

private val noPlaylistsText = @Composable { Text("No playlists created yet", color = Color.Gray, fontSize = 12.sp) }

private val playlistAddIconGray = @Composable { Icon(Icons.Default.PlaylistAdd, null, Modifier.size(18.dp), Color.Gray) }
