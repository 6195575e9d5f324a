/*
 * Draws one track as a horizontal row: a small artwork thumbnail, a two-line text block with title
 * and artist plus duration, and a trailing add icon. The row reads only the passed track and theme
 * colors and sets no click handler itself.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Track
import com.example.ui.theme.OrangeGlow
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

@Composable
internal fun TrackRowContent(
    track: Track
) {
    // Children sit 8dp apart inside 10dp padding and are centered vertically, so the 36dp
    // thumbnail lines up with the two text lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Thumbnail
        TrackArtworkThumbnail(
            track = track,
            size = 36.dp,
            shape = RoundedCornerShape(8.dp),
            iconSize = 18.dp
        )
        
        // Weight 1f gives the text column all width left after the thumbnail and icon, so long
        // titles shrink here instead of pushing the icon out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title,
                color = MaterialTheme.colorScheme.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The bullet joins artist and formatted duration, and with no maxLines this line may
            // wrap where the title truncates.
            Text(
                text = "${track.artist} • ${track.getFormattedDuration()}",
                color = MaterialTheme.colorScheme.textSecondary,
                fontSize = 11.sp
            )
        }
        
        // The "Select" description is what accessibility services read for this icon.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Select",
            tint = OrangeGlow
        )
    }
}
