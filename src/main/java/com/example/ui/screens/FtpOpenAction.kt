package com.example.ui.screens

import com.example.data.model.FtpServer

// Opens the FTP browser at the server's configured remote path.
internal class FtpOpenAction(
    private val server: FtpServer,
    private val onOpenFtpBrowser: (FtpServer, String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // Passes the stored remotePath as-is, with no fallback when empty.
        onOpenFtpBrowser(server, server.remotePath)
    }
}
