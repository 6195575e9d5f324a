/*
 * Loads a track's artwork as a bitmap scaled near targetSize, stopping at the first source that
 * yields one. It tries the system thumbnail for content URIs on Android 10 and later, then the
 * embedded picture read with MediaMetadataRetriever, then common cover image names in the track's
 * folder. Results are shared through AudioMetadataUtils, keyed by getArtworkCacheKey: found
 * bitmaps go into artworkCache and misses into noArtworkCache, so later calls return early. Each
 * stage swallows its own exceptions.
 */
package com.example.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Size

import com.example.data.model.Track

import java.io.File

fun loadTrackArtworkBitmap(track: Track, context: Context, targetSize: Int): Bitmap? {
    val cacheKey = AudioMetadataUtils.getArtworkCacheKey(track)
    // A blank key yields null without reading or caching anything.
    if (cacheKey.isBlank()) return null

    // A recycled cached bitmap is skipped, so the artwork is loaded again and the cache entry
    // overwritten.
    AudioMetadataUtils.artworkCache.get(cacheKey)?.let { cached ->
        if (!cached.isRecycled) return cached
    }
    // Once a key is recorded as missing, this function returns null for it without touching the
    // source; nothing here removes the entry.
    if (AudioMetadataUtils.noArtworkCache.contains(cacheKey)) return null

    var bitmap: Bitmap? = null

    // 1. Try fast Android 10+ native thumbnail loader if applicable
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && track.uriString.startsWith("content://")) {
        try {
            val uri = Uri.parse(track.uriString)
            // The size is a 1:1 bound of targetSize; any exception leaves bitmap null so the
            // retriever path runs.
            bitmap = context.contentResolver.loadThumbnail(uri, Size(targetSize, targetSize), null)
        } catch (e: Exception) {
            // Fall back continuing with standard fallback below
        }
    }

    // 2. Try fallback MediaMetadataRetriever picture extraction
    if (bitmap == null) {
        val retriever = MediaMetadataRetriever()
        try {
            // Uses the same source priority as loadExtendedTrackInfo.
            if (track.uriString.isNotBlank() && (track.uriString.startsWith("content://") || track.uriString.startsWith("android.resource://"))) {
                retriever.setDataSource(context, Uri.parse(track.uriString))
            } else if (track.path.isNotBlank() && File(track.path).exists()) {
                retriever.setDataSource(track.path)
            } else if (track.uriString.isNotBlank()) {
                retriever.setDataSource(context, Uri.parse(track.uriString))
            } else if (track.path.isNotBlank()) {
                retriever.setDataSource(track.path)
            }

            val artBytes = retriever.embeddedPicture
            if (artBytes != null && artBytes.isNotEmpty()) {
                // Optimized dynamic bitmap subsampling
                val options = BitmapFactory.Options().apply {
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeByteArray(artBytes, 0, artBytes.size, options)

                var inSampleSize = 1
                if (options.outHeight > targetSize || options.outWidth > targetSize) {
                    val halfHeight: Int = options.outHeight / 2
                    val halfWidth: Int = options.outWidth / 2
                    // Example: 3000x3000 with targetSize 300 gives halves of 1500. 1500/1, 1500/2
                    // and 1500/4 are all at least 300, so the size doubles to 8; 1500/8 = 187
                    // stops it. The decode is then 375x375, the largest power-of-two reduction
                    // keeping both sides at or above targetSize.
                    while (halfHeight / inSampleSize >= targetSize && halfWidth / inSampleSize >= targetSize) {
                        inSampleSize *= 2
                    }
                }

                val decodeOptions = BitmapFactory.Options().apply {
                    this.inSampleSize = inSampleSize
                    // RGB_565 uses 2 bytes per pixel and has no alpha channel.
                    inPreferredConfig = Bitmap.Config.RGB_565 // Reduces memory footprint, keeps speed
                }
                bitmap = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.size, decodeOptions)
            }
        } catch (e: Exception) {
            // Ignore read failures
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {}
        }
    }

    // 3. Fallback folder search directly over neighboring files in same folder
    if (bitmap == null && track.path.isNotBlank()) {
        try {
            val trackFile = File(track.path)
            val parent = trackFile.parentFile
            if (parent != null && parent.exists() && parent.isDirectory) {
                val fallbackArtNames = listOf(
                    "cover.jpg", "cover.png", 
                    "folder.jpg", "folder.png", 
                    "album.jpg", "album.png", 
                    "art.jpg", "art.png", 
                    "front.jpg"
                )
                // List order sets priority. A file that fails to decode leaves bitmap null, and
                // the loop goes on to the next name.
                for (artName in fallbackArtNames) {
                    val artFile = File(parent, artName)
                    if (artFile.exists() && artFile.isFile) {
                        // Optimized dynamic bitmap subsampling
                        val options = BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                        }
                        BitmapFactory.decodeFile(artFile.absolutePath, options)

                        var inSampleSize = 1
                        if (options.outHeight > targetSize || options.outWidth > targetSize) {
                            val halfHeight: Int = options.outHeight / 2
                            val halfWidth: Int = options.outWidth / 2
                            // Same power-of-two subsampling as for embedded pictures.
                            while (halfHeight / inSampleSize >= targetSize && halfWidth / inSampleSize >= targetSize) {
                                inSampleSize *= 2
                            }
                        }

                        val decodeOptions = BitmapFactory.Options().apply {
                            this.inSampleSize = inSampleSize
                            inPreferredConfig = Bitmap.Config.RGB_565
                        }
                        bitmap = BitmapFactory.decodeFile(artFile.absolutePath, decodeOptions)
                        if (bitmap != null) break
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore fs failures
        }
    }

    // 4. Update the artwork cache or record missing item
    if (bitmap != null) {
        // The key does not include targetSize, so a later call with a different size gets this
        // same bitmap.
        AudioMetadataUtils.artworkCache.put(cacheKey, bitmap)
    } else {
        // A miss is recorded even when the sources failed with exceptions, so later calls for this
        // key return null at once.
        AudioMetadataUtils.noArtworkCache.add(cacheKey)
    }

    return bitmap
}
