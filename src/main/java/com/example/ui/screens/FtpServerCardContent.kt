/*
 * Draws one FTP server's row inside a caller's Column: a gradient icon tile, the server's name and
 * connection line, and two icon buttons for testing and deleting. The ColumnScope receiver
 * supplies the weight modifier that gives the text column the leftover width. Each button's
 * onClick is a bound action object held by remember and keyed on both the server and the callback.
 * The same action object is reused across recompositions, and a new one is built when either key
 * changes. The buttons only forward this server to the caller's handlers.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.FtpServer
import com.example.ui.theme.OrangeGlow
import com.example.ui.theme.OrangePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

@Composable
internal fun ColumnScope.FtpServerCardContent(
    server: FtpServer,
    onTestFtpServer: (FtpServer) -> Unit,
    onDeleteFtpServer: (FtpServer) -> Unit
) {
    // Children are vertically centered so the 44dp tile and the 36dp buttons line up with the two
    // lines of text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Clip comes before background in the chain, so the gradient is painted only inside the
        // 12dp rounded corners.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    brush = Brush.linearGradient(
                        listOf(OrangeGlow, OrangePrimary)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // The null contentDescription keeps screen readers from announcing this decorative
            // icon, since the name beside it identifies the row.
            Icon(
                imageVector = Icons.Default.Dns,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
        }

        // weight(1f) gives this column all width left after the tile and the two fixed-size
        // buttons, so the buttons stay at the row's right end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = server.name,
                color = MaterialTheme.colorScheme.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // Example: host ftp.local, port 21 and username guest render as "ftp.local:21 • User:
            // guest".
            Text(
                text = "${server.host}:${server.port} • User: ${server.username}",
                color = MaterialTheme.colorScheme.textSecondary,
                fontSize = 11.sp
            )
        }

        // If the server or the callback changes, remember builds a new FtpTestAction, so a click
        // reports the current server.
        IconButton(
            onClick = remember(onTestFtpServer, server) { FtpTestAction(server, onTestFtpServer) },
            modifier = Modifier.size(36.dp)
        ) {
            Icon(
                imageVector = Icons.Default.VpnLock,
                contentDescription = "Test Connection",
                modifier = Modifier.size(18.dp),
                tint = OrangePrimary
            )
        }

        // Same keyed remember as the test button, and a click hands this server straight to
        // onDeleteFtpServer.
        IconButton(
            onClick = remember(onDeleteFtpServer, server) { FtpDeleteAction(server, onDeleteFtpServer) },
            modifier = Modifier.size(36.dp)
        ) {
            // Red at 80% alpha sets the delete icon apart from the orange test icon.
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete Server",
                modifier = Modifier.size(18.dp),
                tint = Color.Red.copy(alpha = 0.8f)
            )
        }
    }
}
