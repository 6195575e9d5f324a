package com.example.util

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.data.model.AbSegment
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Joins the audio of a list of A-B segments, each cut from its source track, into one 16-bit PCM
 * WAV file and shares it. WAV sources are cut directly; other formats are decoded first.
 */
object SequenceAudioExporter {

    /** 16-bit little-endian interleaved PCM. */
    private class Pcm(val sampleRate: Int, val channels: Int, val data: ByteArray)

    suspend fun exportAndShareSequence(
        ctx: Context,
        sequenceName: String,
        segments: List<AbSegment>,
        onProgress: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        if (segments.isEmpty()) {
            onError("No segments to export")
            return
        }
        onProgress("Exporting ${segments.size} segments...")
        val file = try {
            withContext(Dispatchers.IO) { exportToWav(ctx, sequenceName, segments) }
        } catch (e: Exception) {
            onError("Export failed: ${e.message}")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "audio/wav"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, sequenceName)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(Intent.createChooser(send, "Share \"$sequenceName\" via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            onProgress("Exported ${file.name}")
        } catch (e: Exception) {
            onError("Share failed: ${e.message}")
        }
    }

    /** Writes the joined segments in the first segment's sample rate and channel count. */
    fun exportToWav(ctx: Context, sequenceName: String, segments: List<AbSegment>): File {
        val parts = segments.map { readSegment(ctx, it) }
        val rate = parts.first().sampleRate
        val channels = parts.first().channels
        val dir = File(ctx.cacheDir, "exports").apply { mkdirs() }
        val file = File(dir, "${sequenceName.ifBlank { "sequence" }.replace(Regex("[^A-Za-z0-9 _-]"), "_")}.wav")
        val pcm = parts.map { convert(it, rate, channels) }
        val dataSize = pcm.sumOf { it.size }
        FileOutputStream(file).use { out ->
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate)
                .putInt(rate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
            header.put("data".toByteArray()).putInt(dataSize)
            out.write(header.array())
            pcm.forEach { out.write(it) }
        }
        return file
    }

    private fun open(ctx: Context, seg: AbSegment): InputStream =
        if (seg.trackPath.isNotBlank()) File(seg.trackPath).inputStream()
        else ctx.contentResolver.openInputStream(Uri.parse(seg.trackUriString)) ?: error("Cannot open ${seg.trackTitle}")

    private fun readSegment(ctx: Context, seg: AbSegment): Pcm {
        // Only a WAV source is read whole; any other is left to the decoder, which streams it.
        val header = ByteArray(12)
        val isWav = open(ctx, seg).use { runCatching { DataInputStream(it).readFully(header) }.isSuccess } &&
            String(header, 0, 4) == "RIFF" && String(header, 8, 4) == "WAVE"
        return if (isWav) cutWav(open(ctx, seg).use { it.readBytes() }, seg) else decode(ctx, seg)
    }

    private fun cutWav(bytes: ByteArray, seg: AbSegment): Pcm {
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        var channels = 0
        var rate = 0
        var bits = 0
        var format = 0
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4)
            val size = buf.getInt(pos + 4)
            val body = pos + 8
            if (id == "fmt ") {
                format = buf.getShort(body).toInt()
                channels = buf.getShort(body + 2).toInt()
                rate = buf.getInt(body + 4)
                bits = buf.getShort(body + 14).toInt()
            } else if (id == "data") {
                require(format == 1 && bits == 16) { "Only 16-bit PCM WAV can be cut" }
                val frame = channels * 2
                val end = min(body + size, bytes.size)
                val from = (body + seg.startMs * rate / 1000 * frame).coerceAtMost(end.toLong()).toInt()
                val to = (body + seg.endMs * rate / 1000 * frame).coerceIn(from.toLong(), end.toLong()).toInt()
                return Pcm(rate, channels, bytes.copyOfRange(from, to))
            }
            pos = body + size + (size and 1)
        }
        error("No audio data in ${seg.trackTitle}")
    }

    /** Decodes [seg]'s time range through MediaExtractor and MediaCodec. */
    private fun decode(ctx: Context, seg: AbSegment): Pcm {
        val extractor = MediaExtractor()
        try {
            if (seg.trackPath.isNotBlank()) extractor.setDataSource(seg.trackPath)
            else extractor.setDataSource(ctx, Uri.parse(seg.trackUriString), null)
            val index = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: error("No audio track in ${seg.trackTitle}")
            val format = extractor.getTrackFormat(index)
            extractor.selectTrack(index)
            extractor.seekTo(seg.startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            val out = ByteArrayOutputStream()
            try {
                codec.configure(format, null, null, 0)
                codec.start()
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    if (!inputDone) {
                        val i = codec.dequeueInputBuffer(10_000)
                        if (i >= 0) {
                            val n = extractor.readSampleData(codec.getInputBuffer(i)!!, 0)
                            if (n < 0 || extractor.sampleTime > seg.endMs * 1000) {
                                codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                codec.queueInputBuffer(i, 0, n, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val o = codec.dequeueOutputBuffer(info, 10_000)
                    if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        rate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    } else if (o >= 0) {
                        if (info.size > 0 && info.presentationTimeUs in seg.startMs * 1000 until seg.endMs * 1000) {
                            val chunk = ByteArray(info.size)
                            codec.getOutputBuffer(o)!!.apply { position(info.offset) }.get(chunk)
                            out.write(chunk)
                        }
                        codec.releaseOutputBuffer(o, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            } finally {
                codec.release()
            }
            return Pcm(rate, channels, out.toByteArray())
        } finally {
            extractor.release()
        }
    }

    /** Nearest-sample resampling and channel duplication or dropping to the output format. */
    private fun convert(pcm: Pcm, rate: Int, channels: Int): ByteArray {
        if (pcm.sampleRate == rate && pcm.channels == channels) return pcm.data
        val src = ByteBuffer.wrap(pcm.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val inFrames = pcm.data.size / (2 * pcm.channels)
        val outFrames = (inFrames.toLong() * rate / pcm.sampleRate).toInt()
        val out = ByteBuffer.allocate(outFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (f in 0 until outFrames) {
            val sf = (f.toLong() * pcm.sampleRate / rate).toInt().coerceAtMost(inFrames - 1)
            for (c in 0 until channels) out.putShort(src.get(sf * pcm.channels + min(c, pcm.channels - 1)))
        }
        return out.array()
    }
}
