/*
 * Builds the A-B studio screen: a back button, a two-tab row whose index is remembered, and below
 * it either the editor or the saved list. The editor reads the view model's studio segments and
 * playback flows. Every edit, move, play, save or share goes back through view model methods,
 * while the editor's dialogs are driven by local remembered state. The saved tab lists stored
 * sequences through SequenceItemContent, which also receives the tab state and a share-request
 * state. Loading a sequence writes the studio list directly.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AbSegment
import com.example.data.model.AbSequence
import com.example.ui.MusicViewModel
import com.example.ui.components.AddFullTrackSegmentAction
import com.example.ui.components.EditSegmentAction
import com.example.ui.components.MoveSegmentDownAction
import com.example.ui.components.MoveSegmentUpAction
import com.example.ui.components.PlaySingleSegmentAction
import com.example.ui.components.RemoveSegmentAction
import com.example.ui.components.SequenceItemContent
import com.example.ui.components.TrackRowContent
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The A-B studio: an editor of segments (tab 0) and the saved sequences (tab 1). */
@Composable
fun AbStudioScreen(viewModel: MusicViewModel, onClose: () -> Unit) {
    // Uses remember rather than rememberSaveable, so the tab is lost on configuration change and
    // returning to the screen starts at Editor.
    val selectedTab = remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Close Studio") }
            Text("A-B Studio", color = MaterialTheme.colorScheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        TabRow(selectedTabIndex = selectedTab.intValue) {
            Tab(selected = selectedTab.intValue == 0, onClick = { selectedTab.intValue = 0 }, text = { Text("Editor") })
            Tab(selected = selectedTab.intValue == 1, onClick = { selectedTab.intValue = 1 }, text = { Text("Saved") })
        }
        // Only the selected tab is composed, so switching away drops the other tab's remembered
        // dialogs and switches.
        if (selectedTab.intValue == 0) StudioEditor(viewModel) else SavedSequences(viewModel, selectedTab)
    }
}

@Composable
private fun StudioEditor(viewModel: MusicViewModel) {
    val context = LocalContext.current
    val segments by viewModel._studioSegments.collectAsState()
    val isSequencePlaying by viewModel._isSequencePlaying.collectAsState()
    val playingSequenceId by viewModel._currentPlayingSequenceId.collectAsState()
    val playingIndex by viewModel._currentPlayingSegmentIndex.collectAsState()
    // These are kept as MutableState objects rather than delegated vars because they are handed to
    // the action objects below, which can set them.
    val showTrackPicker = remember { mutableStateOf(false) }
    val segmentBeingEdited = remember { mutableStateOf<Pair<Int, AbSegment>?>(null) }
    var showSave by remember { mutableStateOf(false) }
    var loopAll by remember { mutableStateOf(false) }
    // Callbacks handed to the row action objects.
    val onMoveSegment: (Int, Int) -> Unit = { from, to -> viewModel.moveStudioSegment(from, to) }
    val onPlaySingleSegment: (AbSegment) -> Unit = { viewModel.playSingleSegment(it) }
    // True only while the studio list or a single segment plays, which is when the sequence id is
    // null. When a saved sequence plays, the editor keeps showing Play All.
    val studioPlaying = isSequencePlaying && playingSequenceId == null

    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = { showTrackPicker.value = true }) { Text("Add Track") }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                Text("Loop All", color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
                Switch(checked = loopAll, onCheckedChange = { loopAll = it })
            }
        }
        Row {
            // One button toggles: it shows Stop while studio playback runs, and otherwise Play All
            // with the Loop All switch's value at the moment of the tap.
            OutlinedButton(onClick = { if (studioPlaying) viewModel.stopSequence() else viewModel.playStudio(loopAll) }, enabled = segments.isNotEmpty()) {
                Text(if (studioPlaying) "Stop" else "Play All")
            }
            TextButton(onClick = { showSave = true }, enabled = segments.isNotEmpty()) { Text("Save") }
            // Shares the list under the fixed name "Studio Sequence".
            TextButton(onClick = { viewModel.shareStudio(context, "Studio Sequence") }, enabled = segments.isNotEmpty()) { Text("Export & Share") }
        }
        // The empty text sits above an empty list. Play All, Save and Share stay disabled until a
        // segment exists.
        if (segments.isEmpty()) Text("No segments yet: add a track", color = MaterialTheme.colorScheme.textSecondary)
        LazyColumn {
            // Rows are keyed by segment id, so after a move a row keeps its identity instead of
            // being rebuilt by position.
            itemsIndexed(segments, key = { _, seg -> seg.id }) { index, segment ->
                val active = studioPlaying && index == playingIndex
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(segment.label, color = if (active) OrangePrimary else MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1)
                        Text("${segment.formattedStart} - ${segment.formattedEnd} (${segment.formattedDuration})", color = MaterialTheme.colorScheme.textSecondary, fontSize = 11.sp)
                    }
                    // Each action object is built from a callback plus this row's index or
                    // segment, so it acts on this row when tapped.
                    IconButton(onClick = PlaySingleSegmentAction(onPlaySingleSegment, segment), Modifier.size(32.dp)) { Icon(Icons.Default.PlayArrow, "Play Segment") }
                    IconButton(onClick = EditSegmentAction(index, segment, segmentBeingEdited), Modifier.size(32.dp)) { Icon(Icons.Default.Edit, "Edit Segment") }
                    IconButton(onClick = MoveSegmentUpAction(onMoveSegment, index), Modifier.size(32.dp)) { Icon(Icons.Default.ArrowUpward, "Move Segment Up") }
                    IconButton(onClick = MoveSegmentDownAction(onMoveSegment, index), Modifier.size(32.dp)) { Icon(Icons.Default.ArrowDownward, "Move Segment Down") }
                    IconButton(onClick = RemoveSegmentAction({ viewModel.removeStudioSegment(it) }, index), Modifier.size(32.dp)) { Icon(Icons.Default.Delete, "Remove Segment") }
                }
            }
        }
    }

    // allTracks is collected only while the picker shows.
    if (showTrackPicker.value) {
        val tracks by viewModel.allTracks.collectAsState()
        val onAddTrackSegment: (com.example.data.model.Track, Long, Long, String) -> Unit = { track, start, end, label -> viewModel.addStudioSegment(track, start, end, label) }
        AlertDialog(
            onDismissRequest = { showTrackPicker.value = false },
            title = { Text("Add a Track") },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Tapping a track hands the track, the add callback and the picker's
                    // visibility state to AddFullTrackSegmentAction.
                    items(tracks, key = { it.id }) { trk ->
                        Column(Modifier.fillMaxWidth().clickable(onClick = AddFullTrackSegmentAction(trk, onAddTrackSegment, showTrackPicker))) { TrackRowContent(trk) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showTrackPicker.value = false }) { Text("Cancel") } }
        )
    }
    // The dialog opens when segmentBeingEdited holds an index and a segment. Its fields are
    // remembered per segment, so opening another segment starts with that segment's values. Times
    // show in seconds, for example 12500 ms as "12.5".
    segmentBeingEdited.value?.let { (index, segment) ->
        var label by remember(segment) { mutableStateOf(segment.label) }
        var start by remember(segment) { mutableStateOf((segment.startMs / 1000.0).toString()) }
        var end by remember(segment) { mutableStateOf((segment.endMs / 1000.0).toString()) }
        // Apply parses the fields. Unreadable text counts as 0, start is clamped to 0 or more, and
        // end is clamped to at least start. For example, start "12.5" and end "10" give 12500 and
        // 12500 ms. Apply then writes the segment at index and closes the dialog.
        AlertDialog(
            onDismissRequest = { segmentBeingEdited.value = null },
            title = { Text("Edit Segment") },
            text = {
                Column {
                    OutlinedTextField(label, { label = it }, label = { Text("Label") }, singleLine = true)
                    OutlinedTextField(start, { start = it }, label = { Text("Start (s)") }, singleLine = true)
                    OutlinedTextField(end, { end = it }, label = { Text("End (s)") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val startMs = ((start.toDoubleOrNull() ?: 0.0) * 1000).toLong().coerceAtLeast(0)
                    val endMs = ((end.toDoubleOrNull() ?: 0.0) * 1000).toLong().coerceAtLeast(startMs)
                    viewModel.updateStudioSegment(index, segment.copy(label = label, startMs = startMs, endMs = endMs))
                    segmentBeingEdited.value = null
                }) { Text("Apply") }
            },
            dismissButton = { TextButton(onClick = { segmentBeingEdited.value = null }) { Text("Cancel") } }
        )
    }
    // name and description are remembered inside the if, so closing the dialog drops them and it
    // reopens empty. Save Sequence is disabled while the name is blank, and it calls saveStudio
    // before closing.
    if (showSave) {
        var name by remember { mutableStateOf("") }
        var description by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showSave = false },
            title = { Text("Save as Sequence") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Sequence Name") }, singleLine = true)
                    OutlinedTextField(description, { description = it }, label = { Text("Description") }, singleLine = true)
                }
            },
            confirmButton = { Button(onClick = { viewModel.saveStudio(name, description); showSave = false }, enabled = name.isNotBlank()) { Text("Save Sequence") } },
            dismissButton = { TextButton(onClick = { showSave = false }) { Text("Cancel") } }
        )
    }
}

/**
 * Lists the saved sequences. Sharing goes through the sequenceToShare state rather than being
 * called directly from a row.
 */
@Composable
private fun SavedSequences(viewModel: MusicViewModel, selectedTab: MutableIntState) {
    val context = LocalContext.current
    val sequences by viewModel.abSequences.collectAsState()
    val isSequencePlaying by viewModel._isSequencePlaying.collectAsState()
    val playingSequenceId by viewModel._currentPlayingSequenceId.collectAsState()
    val playingIndex by viewModel._currentPlayingSegmentIndex.collectAsState()
    // Holds a share request: a row sets it and the effect below reacts to it.
    val sequenceToShare = remember { mutableStateOf<AbSequence?>(null) }
    // Keyed on the request, so the effect restarts whenever it changes. After sharing it resets to
    // null, which lets the same sequence be shared again, since going from null back to that
    // sequence counts as a change.
    LaunchedEffect(sequenceToShare.value) {
        sequenceToShare.value?.let {
            viewModel.shareSavedSequence(context, it)
            sequenceToShare.value = null
        }
    }
    // Shown above an empty list when nothing is saved.
    if (sequences.isEmpty()) Text("No saved sequences", color = MaterialTheme.colorScheme.textSecondary, modifier = Modifier.padding(12.dp))
    LazyColumn(Modifier.padding(horizontal = 12.dp)) {
        // Items are counted and keyed by each sequence's id. The single-segment callback parses
        // this sequence again, and getOrNull makes it ignore an index outside the segments.
        items(sequences.size, key = { sequences[it].id }) { index ->
            val content = SequenceItemContent(
                items = sequences,
                isSequencePlaying = isSequencePlaying,
                currentPlayingSequenceId = playingSequenceId,
                currentPlayingIndex = playingIndex,
                onStopSequence = { viewModel.stopSequence() },
                onPlaySavedSequence = { seq, start, loop -> viewModel.playSavedSequence(seq, start, loop) },
                onPlaySingleSegment = { segmentIndex -> sequences[index].parseSegments().getOrNull(segmentIndex)?.let { viewModel.playSingleSegment(it) } },
                onLoadSequence = { viewModel._studioSegments.value = it.parseSegments() },
                onDeleteSavedSequence = { viewModel.deleteSequence(it) },
                selectedTabState = selectedTab,
                sequenceToShareState = sequenceToShare
            )
            // Draws the row for this index, with SequenceItemContent as the receiver.
            with(content) { invoke(index) }
        }
    }
}
