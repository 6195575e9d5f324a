package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.data.model.Track
import java.io.File

/**
 * Failures are reported with a Toast instead of being thrown to the caller.
 */
object ShareUtils {

    /**
     * Shares a single track file via Intent.ACTION_SEND.
     */
    fun shareTrack(context: Context, track: Track) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "audio/*"
                putExtra(Intent.EXTRA_SUBJECT, track.title)
                putExtra(Intent.EXTRA_TEXT, "Listen to \"${track.title}\" by ${track.artist}")
                
                // When no Uri is found, the share still sends the subject and text without an
                // attachment.
                val fileUri = getShareableUri(context, track)
                if (fileUri != null) {
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // Lets the chosen receiver read the content Uri without holding storage
                    // permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            val chooser = Intent.createChooser(shareIntent, "Share \"${track.title}\" via")
            // Needed when context is not an Activity, such as an application context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            // Also catches the case where startActivity finds no activity to handle the chooser.
            Toast.makeText(context, "Failed to share file: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares multiple track files via Intent.ACTION_SEND_MULTIPLE.
     */
    fun shareTracks(context: Context, tracks: List<Track>) {
        if (tracks.isEmpty()) return
        // A single track uses ACTION_SEND, which carries one stream instead of a list.
        if (tracks.size == 1) {
            shareTrack(context, tracks.first())
            return
        }

        try {
            val uris = ArrayList<Uri>()
            for (track in tracks) {
                // Tracks without a shareable Uri are left out rather than failing the whole share.
                val uri = getShareableUri(context, track)
                if (uri != null) {
                    uris.add(uri)
                }
            }

            if (uris.isEmpty()) {
                Toast.makeText(context, "No shareable file found", Toast.LENGTH_SHORT).show()
                return
            }

            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "audio/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                putExtra(Intent.EXTRA_SUBJECT, "${tracks.size} Music Tracks")
                putExtra(Intent.EXTRA_TEXT, "Sharing ${tracks.size} audio files from Music Favorit")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(shareIntent, "Share ${tracks.size} audio files via")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            Toast.makeText(context, "Failed to share files: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Converts a local file path to a FileProvider content:// Uri, or delivers content URIs.
     */
    private fun getShareableUri(context: Context, track: Track): Uri? {
        // First check if there is an absolute path on local device storage
        if (track.path.isNotBlank()) {
            val file = File(track.path)
            if (file.exists()) {
                try {
                    // The authority must match a FileProvider declared in the manifest; files
                    // outside its configured paths throw.
                    return FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )
                } catch (e: Exception) {
                    // A file Uri would make startActivity throw on Android 7 and later, so the
                    // content Uri check below decides instead.
                }
            }
        }

        // Check if there is a direct URI string
        if (track.uriString.isNotBlank()) {
            try {
                val parsedUri = Uri.parse(track.uriString)
                // Only content Uris are passed on; any other scheme leads to the null return.
                if (parsedUri.scheme == "content") {
                    return parsedUri
                }
            } catch (e: Exception) {
                // Fallback below
            }
        }

        // Null means neither a shareable local file nor a content Uri was available.
        return null
    }
}
