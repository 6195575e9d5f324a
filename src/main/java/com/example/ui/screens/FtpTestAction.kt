/*
 * Binds one server to a test callback, as a no-argument function usable as onClick.
 */
package com.example.ui.screens

import com.example.data.model.FtpServer

internal class FtpTestAction(
    private val server: FtpServer,
    private val onTestFtpServer: (FtpServer) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onTestFtpServer(server)
    }
}
