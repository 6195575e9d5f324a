/*
 * Shows either the saved FTP servers with an add form, or a browser for one opened server,
 * depending on whether the view model's ftpBrowser state is null. A download-progress bar sits
 * above both whenever a progress value is present. Opening a server, moving up a folder and
 * opening a file all go through viewModel.openFtpBrowser with a server and a path. Downloads go
 * through viewModel.downloadFtpFile with the server that is open. The form builds an FtpServer
 * from its fields and hands it to saveFtpServer.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.FtpServer
import com.example.ftp.FtpRemoteFile
import com.example.ui.MusicViewModel
import com.example.ui.theme.cardBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The FTP Cloud tab: the saved servers and a form to add one, or the browser of the one opened. */
@Composable
fun FtpScreen(viewModel: MusicViewModel) {
    val browser by viewModel.ftpBrowser.collectAsState()
    // A null value means no download is running, and the bar is hidden.
    val progress by viewModel.ftpDownloadProgress.collectAsState()
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        progress?.let {
            // The progress is a fraction from 0 to 1: 0.456 shows "Downloading 45%", truncated
            // rather than rounded.
            Text("Downloading ${(it * 100).toInt()}%", color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
            LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth())
        }
        // The delegated browser property cannot be smart-cast, so it is copied into a local val
        // before the null check.
        val opened = browser
        if (opened == null) FtpServerList(viewModel) else FtpBrowser(viewModel, opened)
    }
}

@Composable
private fun FtpServerList(viewModel: MusicViewModel) {
    val servers by viewModel.ftpServers.collectAsState()
    val onOpenFtpBrowser: (FtpServer, String) -> Unit = { server, path -> viewModel.openFtpBrowser(server, path) }
    // The whole list scrolls as one column, so the add form sits below the last server card.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("FTP Cloud", color = MaterialTheme.colorScheme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        servers.forEach { server ->
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.cardBackground)) {
                Column(Modifier.clickable(onClick = FtpOpenAction(server, onOpenFtpBrowser))) {
                    // The test and delete callbacks go to the view model with the server the card
                    // was given.
                    FtpServerCardContent(server, { viewModel.testFtpServer(it) }, { viewModel.deleteFtpServer(it) })
                }
            }
        }
        AddFtpServerForm { viewModel.saveFtpServer(it) }
    }
}

@Composable
private fun AddFtpServerForm(onSave: (FtpServer) -> Unit) {
    // The form's fields are remembered across recompositions and start at port 21, user
    // "anonymous", path "/" and passive mode on.
    var name by remember { mutableStateOf("") }
    var host by remember { mutableStateOf("") }
    var port by remember { mutableStateOf("21") }
    var username by remember { mutableStateOf("anonymous") }
    var password by remember { mutableStateOf("") }
    var remotePath by remember { mutableStateOf("/") }
    var isPassive by remember { mutableStateOf(true) }
    Text("Add Server", color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
    OutlinedTextField(host, { host = it }, Modifier.fillMaxWidth(), label = { Text("Host") }, singleLine = true)
    OutlinedTextField(port, { port = it }, Modifier.fillMaxWidth(), label = { Text("Port") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("User Name") }, singleLine = true)
    OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
        visualTransformation = PasswordVisualTransformation())
    OutlinedTextField(remotePath, { remotePath = it }, Modifier.fillMaxWidth(), label = { Text("Remote Path") }, singleLine = true)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Passive Mode", color = MaterialTheme.colorScheme.textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = isPassive, onCheckedChange = { isPassive = it })
    }
    // A blank name falls back to the trimmed host. A port that does not parse as an integer
    // becomes 21, so "abc" gives 21 and "2121" gives 2121. A blank path becomes "/". The password
    // is kept untrimmed. After saving, only name and host are cleared, so the other fields carry
    // over to the next entry. The button is enabled only while the host is not blank.
    Button(
        onClick = {
            onSave(FtpServer(name = name.trim().ifBlank { host.trim() }, host = host.trim(), port = port.toIntOrNull() ?: 21,
                username = username.trim(), password = password, remotePath = remotePath.trim().ifBlank { "/" }, isPassive = isPassive))
            name = ""
            host = ""
        },
        enabled = host.isNotBlank(),
        modifier = Modifier.fillMaxWidth()
    ) { Text("Save Server") }
}

@Composable
private fun FtpBrowser(viewModel: MusicViewModel, browser: MusicViewModel.FtpBrowserState) {
    val server = browser.server
    val onOpenFtpBrowser: (FtpServer, String) -> Unit = { s, path -> viewModel.openFtpBrowser(s, path) }
    // Downloads always use the server of the browser that is open.
    val onDownloadFtpFile: (FtpRemoteFile) -> Unit = { viewModel.downloadFtpFile(server, it) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { viewModel.closeFtpBrowser() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back to Servers") }
        Column(Modifier.weight(1f)) {
            Text(server.name, color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
            Text(browser.path, color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
        }
        // The up button is hidden at the root, because "/" trims to an empty string. For
        // "/music/rock/" the parent is "/music", and for "/music" the empty result becomes "/".
        if (browser.path.trimEnd('/').isNotEmpty()) {
            IconButton(onClick = { onOpenFtpBrowser(server, browser.path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" }) }) {
                Icon(Icons.Default.ArrowUpward, "Up")
            }
        }
    }
    // The bar shows while browser.isLoading is true; the current file list is still drawn below
    // it.
    if (browser.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    val files = browser.files
    // Item keys are built from each file's path over the same files list that the items call
    // indexes.
    val keyOf = FtpItemKey<FtpRemoteFile>({ it.path }, files)
    LazyColumn {
        items(files.size, key = { keyOf(it)!! }, contentType = FtpItemContentType(FtpItemNullContentType(), files)) { index ->
            val file = files[index]
            // The whole row is clickable; FtpFileItem also receives the download callback.
            Column(Modifier.clickable(onClick = FileClickAction(file, onOpenFtpBrowser, server, onDownloadFtpFile))) {
                FtpFileItem(file, onDownloadFtpFile)
            }
        }
    }
}
