/*
 * Talks FTP over plain sockets to one configured server: each public suspend call runs on the IO
 * dispatcher, opens a fresh control connection, logs in, does its work and always disconnects in a
 * finally block. The control socket, reader and writer are per-call state shared by the helpers,
 * so calls on one instance must not overlap. Every command goes through sendCommand, which writes
 * a CRLF-terminated line and returns the full reply from readReply. Listings and downloads send
 * PASV, open a data socket, read it to end of stream and close it, then read the transfer's
 * completion reply.
 */
package com.example.ftp

import com.example.data.model.FtpServer
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FtpClient(private val server: FtpServer) {

    /**
     * Set by connect and cleared by disconnect; while null, sendCommand writes nothing and
     * readReply throws.
     */
    private var controlSocket: Socket? = null
    private var reader: BufferedReader? = null
    private var writer: BufferedWriter? = null

    /**
     * Test connection to FTP server.
     */
    suspend fun testConnection(): FtpResult<String> = withContext(Dispatchers.IO) {
        // Success only if connect gets through the greeting and login; any socket error, timeout
        // or rejected reply becomes an Error carrying the exception.
        try {
            connect()
            FtpResult.Success("FTP connection successful to ${server.host}:${server.port}")
        } catch (e: Exception) {
            FtpResult.Error("FTP connection failed: ${e.localizedMessage ?: e.message}", e)
        } finally {
            disconnect()
        }
    }

    /**
     * List files inside a remote directory.
     */
    suspend fun listFiles(remoteDir: String = ""): FtpResult<List<FtpRemoteFile>> = withContext(Dispatchers.IO) {
        var dataSocket: Socket? = null
        try {
            connect()
            
            // 1. Move to remote path if needed; a refused move fails the listing
            val targetPath = if (remoteDir.isBlank()) server.remotePath else remoteDir
            // A blank path or "/" sends no CWD, so the listing is of the directory the session
            // starts in.
            if (targetPath.isNotBlank() && targetPath != "/") {
                val cwdReply = sendCommand("CWD $targetPath")
                // Any reply without a 2xx code, such as "550 No such directory", aborts the
                // listing.
                if (!cwdReply.startsWith("2")) throw Exception("Cannot open $targetPath: $cwdReply")
            }
            
            // 2. Start passive mode
            dataSocket = openPassiveDataSocket()
            
            // 3. Send LIST command
            sendCommand("LIST")
            
            // 4. Read directory data
            val dataReader = BufferedReader(InputStreamReader(dataSocket.getInputStream()))
            val files = mutableListOf<FtpRemoteFile>()
            var line: String?
            while (dataReader.readLine().also { line = it } != null) {
                val file = parseListLine(line!!, targetPath)
                if (file != null) {
                    files.add(file)
                }
            }
            dataReader.close()
            dataSocket.close()
            
            // 5. Read final reply (e.g. 226 Transfer complete)
            readReply()
            
            // Sort: directories first, then alphabetically
            val sortedFiles = files.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
            FtpResult.Success(sortedFiles)
        } catch (e: Exception) {
            FtpResult.Error("Failed to list files on FTP: ${e.localizedMessage ?: e.message}", e)
        } finally {
            // Closes the data socket if an exception left it open; close errors are ignored so
            // disconnect still runs.
            try { dataSocket?.close() } catch (e: Exception) {}
            disconnect()
        }
    }

    /**
     * Download a file from remote to destination local file.
     */
    suspend fun downloadFile(
        remoteFilePath: String,
        destinationFile: File,
        onProgress: (progress: Float) -> Unit = {}
    ): FtpResult<File> = withContext(Dispatchers.IO) {
        var dataSocket: Socket? = null
        var outputStream: FileOutputStream? = null
        try {
            connect()
            
            // 1. Binary type
            sendCommand("TYPE I")
            
            // 2. Get file size
            val sizeReply = sendCommand("SIZE $remoteFilePath")
            // A reply like "213 4096" gives 4096; a missing or non-numeric second token gives 0,
            // which turns progress reporting off.
            val sizeStr = sizeReply.split(" ").getOrNull(1)
            val fileSize = sizeStr?.toLongOrNull() ?: 0L
            
            // 3. Open Passive Data Connection
            dataSocket = openPassiveDataSocket()
            
            // 4. Send RETR command
            sendCommand("RETR $remoteFilePath")
            
            // 5. Download stream with progress
            val inputStream = dataSocket.getInputStream()
            outputStream = FileOutputStream(destinationFile)
            val buffer = ByteArray(8192)
            var totalBytesRead = 0L
            var bytesRead: Int
            
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                if (fileSize > 0) {
                    // With a 8192-byte file, 2048 bytes read reports 0.25; coerceIn caps the value
                    // at 1 if more bytes arrive than SIZE reported.
                    onProgress((totalBytesRead.toFloat() / fileSize.toFloat()).coerceIn(0f, 1f))
                }
            }
            
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            dataSocket.close()
            
            // 6. Read completion reply
            readReply()
            
            FtpResult.Success(destinationFile)
        } catch (e: Exception) {
            try { outputStream?.close() } catch (e: Exception) {}
            try { dataSocket?.close() } catch (e: Exception) {}
            // Deletes whatever is at the destination path, including a file that existed before
            // the call, even when the failure came before any byte was written.
            if (destinationFile.exists()) {
                destinationFile.delete()
            }
            FtpResult.Error("Download failed: ${e.localizedMessage ?: e.message}", e)
        } finally {
            disconnect()
        }
    }

    // Helper functions

    private fun connect() {
        controlSocket = Socket()
        // Connecting waits up to 10 s; afterwards every control read throws after 15 s without
        // data, which the public methods turn into an Error.
        controlSocket?.connect(InetSocketAddress(server.host, server.port), 10000)
        controlSocket?.soTimeout = 15000
        
        reader = BufferedReader(InputStreamReader(controlSocket!!.getInputStream()))
        writer = BufferedWriter(OutputStreamWriter(controlSocket!!.getOutputStream()))
        
        // Read greeting
        readReply()
        
        // Login
        val userReply = sendCommand("USER ${server.username}")
        // 331 asks for a password, a direct 230 means already logged in, and any other reply
        // aborts the login.
        if (userReply.startsWith("331")) {
            val passReply = sendCommand("PASS ${server.password}")
            if (!passReply.startsWith("230")) {
                throw Exception("FTP authentication failed with code: $passReply")
            }
        } else if (!userReply.startsWith("230")) {
            throw Exception("FTP user command rejected: $userReply")
        }
    }

    /**
     * Sends QUIT only on a connected socket and ignores its failure, then closes and nulls every
     * field so the next call starts fresh; each step tolerates null or errors, so it also runs
     * after connect failed partway.
     */
    private fun disconnect() {
        try {
            if (controlSocket != null && controlSocket?.isConnected == true) {
                sendCommand("QUIT")
            }
        } catch (e: Exception) {}
        
        try { reader?.close() } catch (e: Exception) {}
        try { writer?.close() } catch (e: Exception) {}
        try { controlSocket?.close() } catch (e: Exception) {}
        
        reader = null
        writer = null
        controlSocket = null
    }

    private fun sendCommand(cmd: String): String {
        // Flushing is required because the writer is buffered; without it the command would not
        // reach the server and readReply would wait until timeout.
        writer?.write("$cmd\r\n")
        writer?.flush()
        return readReply()
    }

    private fun readReply(): String {
        val sb = StringBuilder()
        var line: String? = reader?.readLine()
        if (line == null) throw Exception("Connection closed by FTP server")
        
        sb.append(line)
        
        // Check for multi-line response (e.g. starts with `211-`)
        if (line.length >= 4 && line[3] == '-') {
            val code = line.substring(0, 3)
            while (reader?.readLine()?.also { line = it } != null) {
                sb.append("\n").append(line)
                // A multi-line reply ends at the first line with the same code followed by a
                // space, e.g. "211-Features" through "211 End"; lines are joined with newlines,
                // and if the stream ends first, what was read is returned.
                if (line!!.length >= 4 && line!!.startsWith(code) && line!![3] == ' ') {
                    break
                }
            }
        }
        return sb.toString()
    }

    private fun openPassiveDataSocket(): Socket {
        val pasvReply = sendCommand("PASV")
        // (127,0,0,1,210,15)
        val pattern = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)")
        val matcher = pattern.matcher(pasvReply)
        if (!matcher.find()) {
            throw Exception("Unable to parse PASV reply: $pasvReply")
        }
        
        // The port is p1 * 256 + p2: for the sample reply, 210 shl 8 or 15 gives 53775.
        val port = (matcher.group(5).toInt() shl 8) or matcher.group(6).toInt()
        
        val socket = Socket()
        // The data connection always goes to the host of the control connection;
        // only the port is taken from the PASV reply
        val dataAddress = controlSocket?.inetAddress?.let { InetSocketAddress(it, port) }
            ?: InetSocketAddress(server.host, port)
        socket.connect(dataAddress, 10000)
        return socket
    }

    /**
     * Returns null for blank lines and for the "." and ".." entries.
     */
    private fun parseListLine(line: String, currentDir: String): FtpRemoteFile? {
        // UNIX LIST sample:
        // -rw-r--r--    1 user     group          100 Jan  1 00:00 filename.txt
        // DOS LIST sample:
        // 01-01-26  12:00AM       <DIR>          folder_name
        // 01-01-26  12:00AM               1234567 filename.mp3
        val cleaned = line.trim()
        if (cleaned.isEmpty()) return null
        
        var isDir = false
        var size = 0L
        var name: String?
        
        if (cleaned.startsWith("d") || cleaned.contains("<DIR>")) {
            // Directories stay at size 0, whether marked by Unix permissions starting with "d" or
            // by <DIR>.
            isDir = true
            // Extract folder name
            name = if (cleaned.contains("<DIR>")) {
                cleaned.substringAfter("<DIR>").trim()
            } else {
                // Unix directory
                val pieces = cleaned.split(Regex("\\s+"))
                // The name is everything after the eighth whitespace field, so names with spaces
                // survive, though runs of spaces collapse to one.
                pieces.drop(8).joinToString(" ")
            }
        } else {
            val pieces = cleaned.split(Regex("\\s+"))
            // A first token starting with a digit marks the DOS format even when the line has nine
            // or more fields.
            if (pieces.size >= 9 && !pieces[0].first().isDigit()) {
                // Unix style: fields: [perms, links, user, group, size, month, day, time/year, name...]
                size = pieces[4].toLongOrNull() ?: 0L
                name = pieces.drop(8).joinToString(" ")
            } else if (pieces.size >= 4) {
                // DOS style: [date, time, size, name]
                size = pieces[2].toLongOrNull() ?: 0L
                // The DOS sample splits into date, time, 1234567 and filename.mp3, so size is
                // index 2 and the name is the rest.
                name = pieces.drop(3).joinToString(" ")
            } else {
                // Fallback
                name = cleaned
            }
        }
        
        if (name == "." || name == "..") return null
        
        // "/music" with "a.mp3" gives "/music/a.mp3"; "/" or a blank directory gives "/a.mp3".
        val fullPath = if (currentDir.endsWith("/")) "$currentDir$name" else "$currentDir/$name"
        return FtpRemoteFile(
            name = name,
            path = fullPath,
            isDirectory = isDir,
            size = size
        )
    }
}
