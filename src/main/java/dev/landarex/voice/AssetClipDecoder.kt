package dev.landarex.voice

import android.content.res.AssetManager
import android.media.MediaCodec
import android.media.MediaDataSource
import android.media.MediaExtractor
import android.media.MediaFormat
import dev.landarex.core.ai.Pcm
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteOrder

/**
 * Decodes the bundled `.ogg` clips of one asset folder into 16-bit PCM. [dir] is read on each
 * decode, so a caller that switches folders is followed without rebuilding this.
 */
class AssetClipDecoder(
    private val assets: AssetManager,
    private val dir: () -> String,
) : ClipDecoder {

    override fun decode(clip: String): Pcm {
        val ogg = assets.open("${dir()}/$clip.ogg").use { it.readBytes() }
        return decodeOgg(ogg, CLIP_CAP_NANOS)
    }

    companion object {
        /** A ceiling on the decode of one bundled clip. */
        private const val CLIP_CAP_NANOS = 2_000_000_000L

        private const val DEQUEUE_TIMEOUT_US = 10_000L

        /**
         * Decodes a whole Ogg file held in memory. Throws [IOException] when it holds no audio
         * track, and [IllegalStateException] when decoding runs past [capNanos].
         */
        @Throws(IOException::class)
        fun decodeOgg(ogg: ByteArray, capNanos: Long): Pcm {
            val started = System.nanoTime()
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(BytesSource(ogg))
                val track = (0 until extractor.trackCount).firstOrNull { i ->
                    extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                } ?: throw IOException("no audio track")
                extractor.selectTrack(track)
                val format = extractor.getTrackFormat(track)
                var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
                val out = ByteArrayOutputStream()
                try {
                    codec.configure(format, null, null, 0)
                    codec.start()
                    val info = MediaCodec.BufferInfo()
                    var inputDone = false
                    var outputDone = false
                    while (!outputDone) {
                        check(System.nanoTime() - started <= capNanos) { "decode ran past ${capNanos / 1_000_000} ms" }
                        if (!inputDone) {
                            val index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)
                            if (index >= 0) {
                                val buffer = codec.getInputBuffer(index)!!
                                val size = extractor.readSampleData(buffer, 0)
                                if (size < 0) {
                                    codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                    inputDone = true
                                } else {
                                    codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                                    extractor.advance()
                                }
                            }
                        }
                        val index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US)
                        when {
                            index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                                val changed = codec.outputFormat
                                sampleRate = changed.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                                channels = changed.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                            }
                            index >= 0 -> {
                                val buffer = codec.getOutputBuffer(index)!!
                                val bytes = ByteArray(info.size)
                                buffer.position(info.offset)
                                buffer.get(bytes, 0, info.size)
                                out.write(bytes)
                                codec.releaseOutputBuffer(index, false)
                                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                            }
                        }
                    }
                } finally {
                    runCatching { codec.stop() }
                    codec.release()
                }
                val raw = out.toByteArray()
                val samples = ShortArray(raw.size / 2)
                java.nio.ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                return Pcm(sampleRate, channels, samples)
            } finally {
                extractor.release()
            }
        }
    }

    /** An in-memory file for [MediaExtractor]. */
    private class BytesSource(private val bytes: ByteArray) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            if (position >= bytes.size) return -1
            val count = minOf(size.toLong(), bytes.size - position).toInt()
            System.arraycopy(bytes, position.toInt(), buffer, offset, count)
            return count
        }

        override fun getSize(): Long = bytes.size.toLong()

        override fun close() = Unit
    }
}
