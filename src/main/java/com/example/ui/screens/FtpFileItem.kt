/*
 * Draws one row for a remote entry inside a column. The row holds a type icon, the name and size
 * stacked beside it, and a download button for audio files only. The entry's directory and audio
 * flags pick the icon and tint. The button's click goes to the caller's download callback through
 * a FileDownloadAction object rather than an inline lambda. The row itself has no click modifier,
 * so tapping outside the button does nothing here.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ftp.FtpRemoteFile
import com.example.ui.theme.OrangeGlow
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

@Composable
internal fun ColumnScope.FtpFileItem(
    file: FtpRemoteFile,
    onDownloadFtpFile: (FtpRemoteFile) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Folders get the folder icon in the primary orange. Every other entry gets the music
        // note, tinted with the glow colour if it is audio and the secondary text colour
        // otherwise, so non-audio files look muted.
        Icon(
            imageVector = if (file.isDirectory) Icons.Filled.Folder else Icons.Filled.MusicNote,
            contentDescription = null,
            tint = if (file.isDirectory) OrangePrimary else (if (file.isAudio) OrangeGlow else MaterialTheme.colorScheme.textSecondary),
            modifier = Modifier.size(24.dp)
        )

        // Weight 1 makes the text column take all width left after the icon and the optional
        // button, so a long name is ellipsized instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = file.name,
                color = MaterialTheme.colorScheme.textPrimary,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Shows the size text exactly as the file supplies it; no formatting happens here.
            Text(
                text = file.formattedSize,
                color = MaterialTheme.colorScheme.textSecondary,
                fontSize = 11.sp
            )
        }

        // Only audio files can be downloaded directly
        if (file.isAudio) {
            // A click passes this row's file to onDownloadFtpFile; the 36 dp button frames a 20 dp
            // icon.
            IconButton(
                onClick = FileDownloadAction(onDownloadFtpFile, file),
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.CloudDownload,
                    contentDescription = null,
                    tint = OrangePrimary,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
