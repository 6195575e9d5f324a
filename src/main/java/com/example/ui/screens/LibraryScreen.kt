/*
 * Renders the library tab as one Compose screen. It collects track, favorite, recent, playlist and
 * playback flows from MusicViewModel, narrows one list by the chosen filter and the search text,
 * and shows it as track rows or groups it into folder rows. Selection is a set of track ids held
 * in screen state: a long press starts it, and while it is non-empty, taps toggle rows instead of
 * playing them and a bar of bulk actions appears. Two chained dialogs add the selected tracks to
 * an existing playlist or create a new one with them. The row composables get only data and
 * callbacks, not the view model.
 */
package com.example.ui.screens

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import com.example.data.model.Track
import com.example.ui.MusicViewModel
import com.example.ui.components.TrackArtworkThumbnail
import com.example.util.ShareUtils
import java.io.File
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
 * Slot lambdas are top-level values, so each is created once and the same instance is passed on
 * every recomposition.
 */
private val searchPlaceholder = @Composable { Text("Search tracks, artists, folders...", fontSize = 13.sp) }

private val searchIcon = @Composable { Icon(Icons.Default.Search, "Search", Modifier.size(20.dp), OrangePrimary) }

private val clearIcon = @Composable { Icon(Icons.Default.Clear, "Clear", Modifier.size(18.dp)) }

private val importIcon = @Composable { Icon(Icons.Default.Add, "Import Audio File", Modifier.size(24.dp), Color.White) }

/**
 * Button and OutlinedButton content slots run in RowScope, so these lambdas are typed as RowScope
 * extensions rather than plain composables.
 */
private val playButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Play", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

private val queueButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.QueueMusic, null, Modifier.size(16.dp), OrangePrimary)
    Spacer(Modifier.width(4.dp))
    Text("+ Queue", color = MaterialTheme.colorScheme.textPrimary, fontSize = 12.sp)
}

private val shareIconLabel = @Composable { Icon(Icons.Default.Share, "Share Selected Tracks", Modifier.size(18.dp), OrangeGlow) }

private val addToPlaylistIcon = @Composable { Icon(Icons.Default.PlaylistAdd, "Add to Playlist", Modifier.size(18.dp), OrangeGlow) }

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

private val emptyContent: @Composable () -> Unit = {}

private val playFolderIcon = @Composable { Icon(Icons.Default.PlayArrow, "Play Folder", Modifier.size(20.dp), OrangePrimary) }

private val folderOptionsIcon = @Composable { Icon(Icons.Default.MoreVert, "Folder Options", Modifier.size(20.dp), MaterialTheme.colorScheme.textSecondary) }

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

/**
 * The when has no else branch, so adding an entry to LibraryFilter means adding its chip label
 * here before the code compiles.
 */
private val LibraryFilter.label: String
    get() = when (this) {
        LibraryFilter.ALL -> "All"
        LibraryFilter.FAVORITES -> "Favorites"
        LibraryFilter.RECENT -> "Recent"
        LibraryFilter.FOLDERS -> "Folders"
    }

/**
 * A blank query, including one made only of spaces, matches every track. Otherwise the trimmed
 * query is searched case-insensitively in title, artist and folder path, so " rock " matches an
 * artist named "Rockers".
 */
private fun Track.matches(query: String): Boolean =
    query.isBlank() || listOf(title, artist, folderPath).any { it.contains(query.trim(), ignoreCase = true) }

/** The Library tab: search, filters, track and folder rows, selection and the add-to-playlist dialog. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryScreen(viewModel: MusicViewModel) {
    // The context is captured here because the launcher callback and the share calls run outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    val allTracks by viewModel.allTracks.collectAsState()
    val favoriteTracks by viewModel.favoriteTracks.collectAsState()
    val recentTracks by viewModel.recentTracks.collectAsState()
    val playlists by viewModel.playlists.collectAsState()
    val playbackState by viewModel.playbackState.collectAsState()
    // These are remembered, not saved, so query, filter and selection reset if the screen leaves
    // composition.
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(LibraryFilter.ALL) }
    var selectedIds by remember { mutableStateOf(emptySet<Long>()) }
    val showAddToPlaylistDialog = remember { mutableStateOf(false) }

    // The GetContent picker returns null when the user backs out, and then nothing is imported.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The name comes from the provider's DISPLAY_NAME column. If the cursor is null or has
            // no first row, it falls back to the URI's last path segment and then to a fixed
            // label.
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "Imported audio"
            viewModel.importAudio(name, uri)
        }
    }

    // Only FAVORITES and RECENT pick their own source; ALL and FOLDERS both start from allTracks,
    // and the search text narrows whichever list is chosen.
    val shown = when (filter) {
        LibraryFilter.FAVORITES -> favoriteTracks
        LibraryFilter.RECENT -> recentTracks
        else -> allTracks
    }.filter { it.matches(query) }
    // Folders are built from the already filtered list, so each group holds at least one track. A
    // path like /storage/emulated/0/Music gets the name Music, and a path whose last segment is
    // empty, such as "/", falls back to "Storage".
    val folders = shown.groupBy { it.folderPath }.map { (path, tracks) ->
        FolderInfo(path, File(path).name.ifBlank { "Storage" }, tracks.size, tracks)
    }
    // The selection is resolved against allTracks, not the visible list, so selected tracks hidden
    // by a later search or filter change still count and are still acted on.
    val selected = allTracks.filter { it.id in selectedIds }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f),
                placeholder = searchPlaceholder,
                leadingIcon = searchIcon,
                trailingIcon = if (query.isNotEmpty()) ({ IconButton(onClick = { query = "" }, content = clearIcon) }) else null,
                singleLine = true
            )
            IconButton(
                onClick = { importLauncher.launch("audio/*") },
                modifier = Modifier.padding(start = 8.dp).background(OrangePrimary, MaterialTheme.shapes.medium),
                content = importIcon
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            LibraryFilter.entries.forEach {
                // Chips form a single-choice group: the one whose entry equals filter is drawn
                // selected, and tapping any chip replaces the filter.
                FilterChip(selected = filter == it, onClick = { filter = it }, label = { Text(it.label) })
            }
        }
        // The bulk bar is shown only while something is selected, which is what makes
        // selected.first() on the Play button non-empty.
        if (selected.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("${selected.size} selected", color = MaterialTheme.colorScheme.textPrimary, modifier = Modifier.weight(1f))
                // Play starts at the first selected track in allTracks order and hands the whole
                // selection as the play list. Play and queue clear the selection; share leaves it.
                Button(onClick = { viewModel.playTracks(selected.first(), selected); selectedIds = emptySet() }, content = playButtonContent)
                OutlinedButton(onClick = { viewModel.addToQueue(selected); selectedIds = emptySet() }, content = queueButtonContent)
                IconButton(onClick = { ShareUtils.shareTracks(context, selected) }, content = shareIconLabel)
                // This only raises the flag; the playlist dialog below reads it and acts on the
                // current selection.
                IconButton(onClick = { showAddToPlaylistDialog.value = true }, content = addToPlaylistIcon)
                IconButton(onClick = { selectedIds = emptySet() }, content = closeIcon)
            }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            if (filter == LibraryFilter.FOLDERS) {
                // Folder rows are keyed by path, which is unique because the groups come from
                // groupBy. Since every group is non-empty, folder.tracks.first() has a track to
                // start from.
                items(folders, key = { it.path }) { folder ->
                    FolderRow(folder, onPlay = { viewModel.playTracks(folder.tracks.first(), folder.tracks) }, onQueue = { viewModel.addToQueue(folder.tracks) })
                }
            } else {
                // Track rows are keyed by id, so Compose keeps each row's own state, such as its
                // open menu, tied to the same track when the list reorders.
                items(shown, key = { it.id }) { track ->
                    val isSelected = track.id in selectedIds
                    // toggle adds the id if absent and removes it if present, building a new set
                    // each time so the state change triggers recomposition.
                    fun toggle() { selectedIds = if (isSelected) selectedIds - track.id else selectedIds + track.id }
                    LibraryTrackRow(
                        track = track,
                        isCurrent = playbackState.currentTrack?.id == track.id,
                        isSelected = isSelected,
                        modifier = Modifier.combinedClickable(
                            onClick = { if (selectedIds.isEmpty()) viewModel.playTracks(track, shown) else toggle() },
                            onLongClick = { toggle() }
                        ),
                        onFavorite = { viewModel.toggleFavorite(track) },
                        onQueue = { viewModel.addToQueue(listOf(track)) },
                        onShare = { ShareUtils.shareTrack(context, track) }
                    )
                }
            }
        }
    }

    // creatingPlaylist hides the add dialog while the create dialog is up. Cancelling create
    // leaves showAddToPlaylistDialog true, so the add dialog comes back.
    var creatingPlaylist by remember { mutableStateOf(false) }
    if (showAddToPlaylistDialog.value && !creatingPlaylist) {
        AlertDialog(
            onDismissRequest = { showAddToPlaylistDialog.value = false },
            title = { Text("Add to Playlist") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The empty-state text and the create button can appear together, so a first
                    // playlist can be made from here.
                    if (playlists.isEmpty()) noPlaylistsText()
                    playlists.forEach { pl ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // For each selected track, one AddTrackToPlaylistAction is built
                                // around a lambda that adds that single track id to the chosen
                                // playlist, given the playlist, the track and the dialog flag, and
                                // is invoked at once.
                                selected.forEach { AddTrackToPlaylistAction({ plId, trackId -> viewModel.addTracksToPlaylist(listOf(trackId), plId) }, pl, it, showAddToPlaylistDialog)() }
                                // The toast count is read before the selection is cleared on the
                                // next line; clearing first would report zero.
                                viewModel.showToast("Added ${selected.size} tracks to '${pl.name}'")
                                selectedIds = emptySet()
                            }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            playlistAddIconGray()
                            Text("${pl.name} (${pl.trackCount})", color = MaterialTheme.colorScheme.textPrimary)
                        }
                    }
                    Button(onClick = { creatingPlaylist = true }, content = createPlaylistButtonContent)
                }
            },
            confirmButton = emptyContent,
            dismissButton = { IconButton(onClick = { showAddToPlaylistDialog.value = false }, content = closeIcon) }
        )
    }
    if (creatingPlaylist) {
        // newName is remembered inside this branch, so it is dropped when the create dialog
        // closes, and the field starts empty each time it opens.
        var newName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { creatingPlaylist = false },
            title = { Text("Create New Playlist") },
            text = { OutlinedTextField(value = newName, onValueChange = { newName = it }, label = newPlaylistNameLabel, singleLine = true) },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.createPlaylistWithTracks(newName, selected.map { it.id })
                        creatingPlaylist = false
                        showAddToPlaylistDialog.value = false
                        selectedIds = emptySet()
                    },
                    enabled = newName.isNotBlank(),
                    content = createAndAddButtonContent
                )
            },
            dismissButton = { TextButton(onClick = { creatingPlaylist = false }, content = cancelButtonContent) }
        )
    }
}

/**
 * Draws one track row. The click and long-press handling comes in through modifier from the
 * caller, and the row itself holds only its menu's open state.
 */
@Composable
private fun LibraryTrackRow(
    track: Track,
    isCurrent: Boolean,
    isSelected: Boolean,
    modifier: Modifier,
    onFavorite: () -> Unit,
    onQueue: () -> Unit,
    onShare: () -> Unit
) {
    var showMenu by remember { mutableStateOf(false) }
    // The caller's modifier is applied first so its click area spans the full row width, and a
    // selected row gets an orange tint at 18 percent alpha.
    Row(
        modifier = modifier.fillMaxWidth()
            .background(if (isSelected) OrangePrimary.copy(alpha = 0.18f) else Color.Transparent)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        TrackArtworkThumbnail(track = track, isCurrent = isCurrent)
        Column(Modifier.weight(1f)) {
            Text(track.title, color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The second line joins artist and duration and is cut to one line without an
            // ellipsis, unlike the title above it.
            Text("${track.artist} • ${track.getFormattedDuration()}", color = MaterialTheme.colorScheme.textSecondary, fontSize = 11.sp, maxLines = 1)
        }
        // The play icon marks the row whose id matches the playback state's current track.
        if (isCurrent) playIcon()
        IconButton(onClick = onFavorite) {
            // The icon and its description follow track.isFavorite, so the row shows the new state
            // once the view model's flows emit the changed track.
            if (track.isFavorite) Icon(Icons.Default.Favorite, "Remove from Favorites", tint = OrangePrimary)
            else Icon(Icons.Default.FavoriteBorder, "Add to Favorites", tint = MaterialTheme.colorScheme.textSecondary)
        }
        Box {
            IconButton(onClick = { showMenu = true }, content = moreOptionsIcon)
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // Each menu item closes the menu before running its callback, so the menu is not
                // left open.
                DropdownMenuItem(text = addToPlayingQueueLabel, onClick = { showMenu = false; onQueue() }, leadingIcon = queueIconWithPrimary)
                DropdownMenuItem(text = shareTrackLabel, onClick = { showMenu = false; onShare() }, leadingIcon = shareIconPrimary)
            }
        }
    }
}

/**
 * Draws one folder row with a play button and a menu that queues the folder. The row itself is not
 * clickable and takes no part in selection.
 */
@Composable
private fun FolderRow(folder: FolderInfo, onPlay: () -> Unit, onQueue: () -> Unit) {
    var showMenu by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Column(Modifier.weight(1f)) {
            Text(folder.name, color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
            // The path line is cut to one line with an ellipsis, since full storage paths are
            // often wider than the row.
            Text("${folder.trackCount} tracks • ${folder.path}", color = MaterialTheme.colorScheme.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onPlay, content = playFolderIcon)
        Box {
            IconButton(onClick = { showMenu = true }, content = folderOptionsIcon)
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // Queueing adds every track of the folder at once through the caller's callback.
                DropdownMenuItem(text = addFolderToQueueLabel, onClick = { showMenu = false; onQueue() }, leadingIcon = queueIcon)
            }
        }
    }
}
