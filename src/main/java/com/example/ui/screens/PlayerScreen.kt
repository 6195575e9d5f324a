/*
 * Shows the current track with its seek bar, the transport buttons, the A-B loop buttons, the
 * sleep-timer readout and the editable queue, all in one LazyColumn drawn from the playback state.
 * Transport and seek actions go through the repository, while shuffle, repeat, queue edits, the
 * A-B loop, the sleep timer and speed go to the player engine directly. PlayerScreen owns the
 * dialog flags. The selectedTrackForDetails holder is shared with each QueueRow's menu; whenever
 * it holds a track, TrackDetailsDialog shows. NowPlayingArtwork keeps its own hold-for-2x state
 * and restores the earlier speed when playback stops mid-hold.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Track
import com.example.playback.RepeatMode
import com.example.ui.MusicViewModel
import com.example.ui.components.HideTrackMenuAction
import com.example.ui.components.ItemsIndexedKey
import com.example.ui.components.MoveDownIcon
import com.example.ui.components.MoveTrackDownAction
import com.example.ui.components.MoveTrackUpAction
import com.example.ui.components.MoveUpIcon
import com.example.ui.components.PlayQueueIndexAction
import com.example.ui.components.ShowTrackMenuAction
import com.example.ui.components.SleepTimerDialog
import com.example.ui.components.TrackArtworkThumbnail
import com.example.ui.components.TrackMenuContent
import com.example.ui.components.saveTrackCover
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.util.ExtendedTrackInfo
import com.example.util.loadExtendedTrackInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The Player tab: now playing with its controls, the A-B loop, the sleep timer and the queue. */
@Composable
fun PlayerScreen(viewModel: MusicViewModel, onOpenStudio: () -> Unit) {
    val state by viewModel.playbackState.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val engine = viewModel.repository.playerEngine
    val track = state.currentTrack
    // Passed to every QueueRow menu; a non-null value opens TrackDetailsDialog and dismissing the
    // dialog sets it back to null.
    val selectedTrackForDetails = remember { mutableStateOf<Track?>(null) }
    var showSleepTimer by remember { mutableStateOf(false) }
    var showSaveQueue by remember { mutableStateOf(false) }
    // The step is in milliseconds as a Long; a 10-second setting gives 10000.
    val seekStepMs = settings.seekStepSeconds * 1000L

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                if (track == null) {
                    Text("Nothing playing", color = MaterialTheme.colorScheme.textSecondary, modifier = Modifier.padding(24.dp))
                } else {
                    NowPlayingArtwork(viewModel)
                    Text(track.title, color = MaterialTheme.colorScheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(track.artist, color = MaterialTheme.colorScheme.textSecondary)
                    // Holds the thumb position while dragging so that progress updates do not pull
                    // the thumb back; null means the slider follows playback.
                    var dragFraction by remember { mutableStateOf<Float?>(null) }
                    // The seek happens only on release: a fraction of 0.25 on a 200000 ms track
                    // seeks to 50000 ms. Resetting to null then hands the thumb back to the
                    // playback progress.
                    Slider(
                        value = dragFraction ?: state.progressFraction,
                        onValueChange = { dragFraction = it },
                        onValueChangeFinished = {
                            dragFraction?.let { viewModel.repository.seekTo((it * state.durationMs).toLong()) }
                            dragFraction = null
                        },
                        modifier = Modifier.semantics { contentDescription = "Seek" }
                    )
                    Row(Modifier.fillMaxWidth()) {
                        Text(state.progressFormatted, color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
                        Box(Modifier.weight(1f))
                        Text("-${state.remainingFormatted}", color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
                    }
                    // Shown only while the playback state carries an error message.
                    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                }
            }
        }
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { engine.toggleShuffle() }) {
                        Icon(Icons.Default.Shuffle, "Shuffle", tint = if (state.isShuffle) OrangePrimary else MaterialTheme.colorScheme.textSecondary)
                    }
                    IconButton(onClick = { viewModel.repository.skipToPrevious() }) { Icon(Icons.Default.SkipPrevious, "Previous") }
                    // The rewind and forward buttons seek by the same step in opposite directions.
                    IconButton(onClick = { viewModel.repository.seekBy(-seekStepMs) }) { Icon(Icons.Default.FastRewind, "Rewind") }
                    IconButton(onClick = { viewModel.repository.togglePlayPause() }) {
                        Icon(if (state.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (state.isPlaying) "Pause" else "Play", Modifier.size(40.dp), tint = OrangePrimary)
                    }
                    IconButton(onClick = { viewModel.repository.seekBy(seekStepMs) }) { Icon(Icons.Default.FastForward, "Forward") }
                    IconButton(onClick = { viewModel.repository.skipToNext() }) { Icon(Icons.Default.SkipNext, "Next") }
                    // Steps to the next RepeatMode in declaration order, and the modulo wraps the
                    // last entry back to the first. The icon tint marks every mode except OFF.
                    IconButton(onClick = { engine.setRepeatMode(RepeatMode.entries[(state.repeatMode.ordinal + 1) % RepeatMode.entries.size]) }) {
                        Icon(
                            if (state.repeatMode == RepeatMode.ONE) Icons.Default.RepeatOne else Icons.Default.Repeat,
                            "Repeat ${state.repeatMode}",
                            tint = if (state.repeatMode == RepeatMode.OFF) MaterialTheme.colorScheme.textSecondary else OrangePrimary
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (track != null) {
                        // The favorite button is shown only when there is a current track; its
                        // icon and label come from track.isFavorite.
                        IconButton(onClick = { viewModel.toggleFavorite(track) }) {
                            if (track.isFavorite) Icon(Icons.Default.Favorite, "Remove from Favorites", tint = OrangePrimary)
                            else Icon(Icons.Default.FavoriteBorder, "Add to Favorites")
                        }
                    }
                    IconButton(onClick = { showSleepTimer = true }) { Icon(Icons.Default.Bedtime, "Sleep Timer") }
                    // The remaining time is formatted as minutes and seconds, so 125 shows
                    // "02:05". It is shown only while sleepTimerMinutes is above zero.
                    val remaining = state.equalizerState.sleepTimerRemainingSeconds
                    if (state.equalizerState.sleepTimerMinutes > 0) {
                        Text("Sleep in %02d:%02d".format(remaining / 60, remaining % 60), color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
                    }
                    TextButton(onClick = onOpenStudio) { Text("A-B Studio") }
                }
            }
        }
        item { AbLoopControls(viewModel) }
        item {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Queue (${state.queue.size})", color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = { showSaveQueue = true }) { Text("Save Queue") }
            }
        }
        // Keys join the track id with its index, so the same track queued twice still gets
        // distinct keys, such as "42-0" and "42-3".
        items(state.queue.size, key = ItemsIndexedKey({ index, item -> "${(item as Track).id}-$index" }, state.queue)) { index ->
            QueueRow(viewModel, index, state.queue, index == state.currentIndex, selectedTrackForDetails)
        }
    }

    if (showSleepTimer) {
        SleepTimerDialog(state.equalizerState, onSetMinutes = { engine.setSleepTimer(it) }, onDismiss = { showSleepTimer = false })
    }
    selectedTrackForDetails.value?.let { TrackDetailsDialog(it) { selectedTrackForDetails.value = null } }
    if (showSaveQueue) {
        // Remembered inside the if, so the name is dropped when the dialog closes and each opening
        // starts empty.
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showSaveQueue = false },
            title = { Text("Save Queue as Playlist") },
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Playlist Name") }, singleLine = true) },
            confirmButton = { Button(onClick = { viewModel.saveQueue(name); showSaveQueue = false }, enabled = name.isNotBlank()) { Text("Save") } },
            dismissButton = { TextButton(onClick = { showSaveQueue = false }) { Text("Cancel") } }
        )
    }
}

/** The cover; holding it while playing plays at 2x until released. */
@Composable
private fun NowPlayingArtwork(viewModel: MusicViewModel) {
    val state by viewModel.playbackState.collectAsState()
    val engine = viewModel.repository.playerEngine
    // Holds the speed to restore when a 2x hold ends.
    val originalSpeedBeforeHold = remember { mutableFloatStateOf(1f) }
    val isHoldingSpeed = remember { mutableStateOf(false) }
    val isPlaying = state.isPlaying
    // The gesture restarts when playback starts or stops; a hold cut short that way is undone here.
    LaunchedEffect(isPlaying) {
        // The speed is restored only when playback stopped while a hold was active.
        if (!isPlaying && isHoldingSpeed.value) {
            isHoldingSpeed.value = false
            engine.setPlaybackSpeed(originalSpeedBeforeHold.floatValue)
        }
    }
    Box(contentAlignment = Alignment.Center) {
        TrackArtworkThumbnail(
            track = state.currentTrack,
            modifier = Modifier
                .padding(12.dp)
                .semantics { contentDescription = "Hold for 2x" }
                .pointerInput(isPlaying) {
                    // Receives the same speed holder and hold flag that the LaunchedEffect above
                    // reads, so both places restore the same speed.
                    holdSpeedPointerInput(isPlaying, state, { engine.setPlaybackSpeed(it) }, originalSpeedBeforeHold, isHoldingSpeed)
                },
            isPlaying = isPlaying,
            isCurrent = true,
            size = 160.dp,
            shape = RoundedCornerShape(24.dp),
            iconSize = 64.dp
        )
        // The "2x" overlay is drawn over the cover while the hold flag is set.
        if (isHoldingSpeed.value) Text("2x", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun AbLoopControls(viewModel: MusicViewModel) {
    val state by viewModel.playbackState.collectAsState()
    val engine = viewModel.repository.playerEngine
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each call passes start, end and enabled together, so a button changes one value and
            // carries the other two over from the current state. Set A takes the current position
            // as the start.
            OutlinedButton(onClick = { engine.setAbLoopRange(state.progressMs, state.abLoopEndMs, state.isAbLoopEnabled) }) { Text("Set A") }
            // Set B takes the current position as the end and keeps the start and the enabled
            // flag.
            OutlinedButton(onClick = { engine.setAbLoopRange(state.abLoopStartMs, state.progressMs, state.isAbLoopEnabled) }) { Text("Set B") }
            OutlinedButton(onClick = { engine.setAbLoopRange(state.abLoopStartMs, state.abLoopEndMs, !state.isAbLoopEnabled) }) {
                Text(if (state.isAbLoopEnabled) "Loop Off" else "Loop On")
            }
            // Clearing drops both ends and turns the loop off in one call.
            TextButton(onClick = { engine.setAbLoopRange(null, null, false) }) { Text("Clear") }
        }
        Text(
            "A ${state.abLoopStartFormatted} - B ${state.abLoopEndFormatted} • ${state.abLoopCount} loops",
            color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp
        )
    }
}

@Composable
private fun QueueRow(viewModel: MusicViewModel, index: Int, queue: List<Track>, isCurrent: Boolean, selectedTrackForDetails: MutableState<Track?>) {
    val context = LocalContext.current
    val engine = viewModel.repository.playerEngine
    // The row reads its track from the shared queue list by its index, the same index used to
    // play, move or remove it.
    val itemTrack = queue[index]
    // Each row keeps its own menu flag, so opening one row's menu leaves the others closed.
    val showTrackMenu = remember { mutableStateOf(false) }
    val onMoveTrack: (Int, Int) -> Unit = { from, to -> engine.moveQueueItem(from, to) }
    // Tapping anywhere on the row plays the queue at this row's index through the engine.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = PlayQueueIndexAction({ engine.playQueueIndex(it) }, index)).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        TrackArtworkThumbnail(track = itemTrack, isCurrent = isCurrent, size = 36.dp, iconSize = 16.dp)
        Column(Modifier.weight(1f)) {
            Text(itemTrack.title, color = if (isCurrent) OrangePrimary else MaterialTheme.colorScheme.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(itemTrack.artist, color = MaterialTheme.colorScheme.textSecondary, fontSize = 11.sp, maxLines = 1)
        }
        // Both move buttons report moves through onMoveTrack, which calls engine.moveQueueItem
        // with a from index and a to index; the down action and icon also receive the queue.
        IconButton(onClick = MoveTrackUpAction(index, onMoveTrack), modifier = Modifier.size(32.dp)) { MoveUpIcon(index)() }
        IconButton(onClick = MoveTrackDownAction(index, queue, onMoveTrack), modifier = Modifier.size(32.dp)) { MoveDownIcon(index, queue)() }
        Box {
            IconButton(onClick = ShowTrackMenuAction(showTrackMenu), modifier = Modifier.size(32.dp)) { Icon(Icons.Default.MoreVert, "Track Options") }
            DropdownMenu(expanded = showTrackMenu.value, onDismissRequest = HideTrackMenuAction(showTrackMenu)) {
                // The menu receives the engine's remove callback, the row index, its own open flag
                // and the details holder that PlayerScreen reads to show TrackDetailsDialog.
                with(TrackMenuContent(itemTrack, context, { engine.removeFromQueue(it) }, index, showTrackMenu, selectedTrackForDetails)) { invoke() }
            }
        }
    }
}

/** The track's extended details and cover, with a button that saves the cover. */
@Composable
private fun TrackDetailsDialog(track: Track, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Read here, not only inside the dialog's own later composition: a load that ends between that
    // composition's start and its first read of an unread state is otherwise never shown.
    val info = produceState<ExtendedTrackInfo?>(null, track) { value = withContext(Dispatchers.IO) { loadExtendedTrackInfo(track, context) } }.value
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Track Details") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The cover is drawn only when the loaded info has a bitmap.
                info?.artworkBitmap?.let { Image(it.asImageBitmap(), "Cover", Modifier.size(160.dp).align(Alignment.CenterHorizontally)) }
                // Shows "Loading..." until the info arrives.
                Text(info?.toFormattedSummary() ?: "Loading...", fontSize = 12.sp)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        dismissButton = { info?.let { data -> TextButton(onClick = { saveTrackCover(context, data) }) { Text("Save Cover") } } }
    )
}
