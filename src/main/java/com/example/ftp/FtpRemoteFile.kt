/*
 * Describes one entry from a remote listing and derives display values: audio detection by file
 * extension, and a size label in whole KB below 1 MB or one-decimal MB above.
 */
package com.example.ftp

data class FtpRemoteFile(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long = 0L,
    val modifiedDate: String = ""
) {
    val isAudio: Boolean
        get() {
            if (isDirectory) return false
            val ext = name.substringAfterLast('.', "").lowercase()
            val audioExts = listOf("mp3", "flac", "wav", "ogg", "aac", "m4a", "opus", "wma", "mid")
            return ext in audioExts
        }
    
    val formattedSize: String
        get() {
            if (isDirectory) return "Folder"
            // Integer division truncates, so 1536 bytes shows as 1 KB.
            return if (size < 1024 * 1024) {
                "${size / 1024} KB"
            } else {
                String.format("%.1f MB", size / (1024.0 * 1024.0))
            }
        }
}
