/*
 * Describes one FTP server entry; defaults give port 21, anonymous login with an empty password,
 * root path "/" and passive mode.
 */
package com.example.data.model

data class FtpServer(
    val id: Long = 0,
    val name: String,
    val host: String,
    val port: Int = 21,
    val username: String = "anonymous",
    val password: String = "",
    val remotePath: String = "/",
    val isPassive: Boolean = true,
    val isSsl: Boolean = false,
    val lastConnected: Long = 0,
    val lastKnownSongCount: Int = 0
)
