/*
 * Binds one server to a delete callback, as a no-argument function usable as onClick.
 */
package com.example.ui.screens

import com.example.data.model.FtpServer

internal class FtpDeleteAction(
    private val server: FtpServer,
    private val onDeleteFtpServer: (FtpServer) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onDeleteFtpServer(server)
    }
}
