/*
 * Loads every engine pack listed in EnginePackReader.IDS from the app assets. Each pack's pack.txt
 * manifest is read as text and handed to EnginePackReader.readDecoded, which calls back with each
 * clip name it needs. Each clip is read as Ogg bytes, decoded to 16-bit PCM and converted to
 * floats.
 */
package dev.landarex.sound

import android.content.res.AssetManager

import dev.landarex.core.engine.EnginePack
import dev.landarex.core.engine.EnginePackReader
import dev.landarex.voice.AssetClipDecoder

import java.io.IOException

object EnginePacks {

    /** The packs are expected mono at 48 kHz. */
    private const val PACK_RATE = 48_000

    /** Upper bound on the time spent decoding one clip. */
    private const val DECODE_CAP_NANOS = 15_000_000_000L

    /** PCM16 full scale. */
    private const val SHORT_SCALE = 32768f

    private fun loadFloats(
        assets: AssetManager,
        dir: String,
        name: String,
    ): FloatArray {
        val ogg = assets.open("$dir/$name").use { it.readBytes() }
        val pcm = AssetClipDecoder.decodeOgg(ogg, DECODE_CAP_NANOS)
        // A clip that is not mono at 48 kHz fails with IllegalStateException, which aborts the
        // whole load.
        check(pcm.channels == 1 && pcm.sampleRate == PACK_RATE) {
            "$dir/$name decoded as ${pcm.channels} ch ${pcm.sampleRate} Hz"
        }
        // Divides each 16-bit sample by 32768, so -32768 becomes -1.0 and 32767 becomes about
        // 0.99997.
        return FloatArray(pcm.samples.size) { i -> pcm.samples[i] / SHORT_SCALE }
    }

    /** Reads and decodes every shipped pack, keyed by its id. */
    @Throws(IOException::class)
    fun load(assets: AssetManager): Map<String, EnginePack> =
        EnginePackReader.IDS.associateWith { id ->
            val dir = "engines/$id"
            val manifest = assets.open("$dir/pack.txt").bufferedReader().use { it.readText() }
            EnginePackReader.readDecoded(manifest) { name -> loadFloats(assets, dir, name) }
        }
}
