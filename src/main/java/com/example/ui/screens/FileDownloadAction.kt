/*
 * Binds one remote file to a download callback, giving a no-argument click handler.
 */
package com.example.ui.screens

import com.example.ftp.FtpRemoteFile

internal class FileDownloadAction(
    private val onDownloadFtpFile: (FtpRemoteFile) -> Unit,
    private val file: FtpRemoteFile
) : Function0<Unit> {
    override fun invoke() {
        onDownloadFtpFile(file)
    }
}
