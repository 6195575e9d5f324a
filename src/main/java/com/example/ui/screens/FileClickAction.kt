/*
 * Wraps a tap on a remote entry as a no-argument callback that browses into directories or
 * downloads audio.
 */
package com.example.ui.screens

import com.example.data.model.FtpServer
import com.example.ftp.FtpRemoteFile

internal class FileClickAction(
    private val file: FtpRemoteFile,
    private val onOpenFtpBrowser: (FtpServer, String) -> Unit,
    private val activeFtpServer: FtpServer,
    private val onDownloadFtpFile: (FtpRemoteFile) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // A directory takes precedence if both flags are set; files that are neither do nothing.
        if (file.isDirectory) {
            onOpenFtpBrowser(activeFtpServer, file.path)
        } else if (file.isAudio) {
            onDownloadFtpFile(file)
        }
    }
}
