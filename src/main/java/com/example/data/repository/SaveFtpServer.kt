/*
 * Id 0 marks an unsaved server, so it is inserted and its new id returned; otherwise it is updated
 * and keeps its id.
 */
package com.example.data.repository

import com.example.data.model.FtpServer

suspend fun MusicRepository.saveFtpServer(server: FtpServer): Long {
    return if (server.id == 0L) {
        dao.insertFtpServer(server)
    } else {
        dao.updateFtpServer(server)
        server.id
    }
}
