/*
 * Draws one saved sequence as a card: a header row with the name, segment count, description and
 * four action buttons, then one row per parsed segment. The card holds no playback state of its
 * own. The caller passes isThisSequencePlaying to choose between Play and Stop, and activeSegment
 * to highlight a row. Every tap only calls back, either with no argument or with a 0-based segment
 * index.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AbSequence
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.cardBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** A saved A-B sequence: its name, its segments (the playing one marked) and its actions. */
@Composable
fun SavedSequenceCard(
    sequence: AbSequence,
    isThisSequencePlaying: Boolean,
    activeSegment: Int,
    onPlay: () -> Unit,
    onPlaySegment: (Int) -> Unit,
    onSeekToSegment: (Int) -> Unit,
    onLoad: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on segmentsJson, so the segments are parsed again only when the stored segments
    // change, not on every recomposition.
    val segments = remember(sequence.segmentsJson) { sequence.parseSegments() }
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.cardBackground)
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(sequence.name, color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
                    // For example, 3 segments with the description "Warmups" show "3 segments •
                    // Warmups". A blank description drops both the bullet and the text.
                    Text(
                        "${segments.size} segments" + if (sequence.description.isNotBlank()) " • ${sequence.description}" else "",
                        color = MaterialTheme.colorScheme.textSecondary, fontSize = 11.sp
                    )
                }
                // Both icons use the same onPlay. The caller decides whether a tap starts or
                // stops, based on the isThisSequencePlaying value it passed in.
                IconButton(onClick = onPlay) {
                    if (isThisSequencePlaying) Icon(Icons.Default.Stop, "Stop Sequence", tint = OrangePrimary)
                    else Icon(Icons.Default.PlayArrow, "Play Sequence", tint = OrangePrimary)
                }
                IconButton(onClick = onLoad) { Icon(Icons.Default.Edit, "Load Into Editor") }
                IconButton(onClick = onShare) { Icon(Icons.Default.Share, "Share Sequence") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "Delete Sequence") }
            }
            // activeSegment is compared with each 0-based index, so a value outside the list, such
            // as -1, highlights no row.
            segments.forEachIndexed { i, seg ->
                val active = i == activeSegment
                // Tapping the row calls onPlaySegment, while the skip button inside it calls
                // onSeekToSegment. The button handles its own tap, so tapping it does not also
                // fire the row's action.
                Row(
                    Modifier.fillMaxWidth().clickable { onPlaySegment(i) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Rows are numbered from 1 while the callbacks get i, so the row labelled "2."
                    // reports 1.
                    Text(
                        "${i + 1}. ${seg.label} (${seg.formattedStart} - ${seg.formattedEnd})",
                        modifier = Modifier.weight(1f),
                        color = if (active) OrangePrimary else MaterialTheme.colorScheme.textSecondary,
                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                        fontSize = 12.sp
                    )
                    IconButton(onClick = { onSeekToSegment(i) }) { Icon(Icons.Default.SkipNext, "Play From Segment ${i + 1}") }
                }
            }
        }
    }
}
