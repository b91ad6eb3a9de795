package dev.landarex.core.engine

/** Loads engine packs from the bundled assets. */
object EnginePackReader {
    /** The packs shipped with the app, in the order they are cycled. */
    val IDS = listOf("", "", "", "", "", "", "")

    /** The pack after [id] — wraps around, and falls back to the first for an unknown id. */
    fun next(id: String): String = IDS[(IDS.indexOf(id) + 1).mod(IDS.size)]

    /** Builds a [SweepLayer] for a layer prefix (`""` for `on`, `"off"` for `off`). */
    private fun readDecodedLayer(
        readSamples: (String) -> FloatArray,
        map: Map<String, String>,
        p: String,
    ): SweepLayer {
        val mapped = (map["${p}Map"]
            ?: throw IllegalArgumentException("pack.txt has no ${p}Map"))
            .trim().split(' ').map { pair ->
                val (c, r) = pair.split(*charArrayOf())
                c.toDouble() to r.toDouble()
            }
        val samples = readSamples(map["${p}File"]
            ?: throw IllegalArgumentException("pack.txt has no ${p}File"))
        return SweepLayer(
            samples,
            DoubleArray(mapped.size) { mapped[it].first },
            DoubleArray(mapped.size) { mapped[it].second },
        )
    }

    /**
     * Converts a byte array of 16-bit little-endian PCM samples into floats,
     * scaled by 1/32768.
     */
    fun pcm16le(bytes: ByteArray): FloatArray {
        val out = FloatArray(bytes.size / 2)
        for (i in out.indices) {
            val lo = bytes[i * 2].toInt() and 0xFF
            val hi = bytes[i * 2 + 1].toInt()
            out[i] = ((hi shl 8) or lo).toShort() / 32768f
        }
        return out
    }

    /**
     * Reads a pack: pack.txt text plus [readFile] bytes to loaded [EnginePack].
     */
    fun read(packText: String, readFile: (String) -> ByteArray): EnginePack =
        readDecoded(packText) { pcm16le(readFile(it)) }

    /** Reads a pack: pack.txt text plus a decoder yielding a file's decoded floats. */
    fun readDecoded(packText: String, readSamples: (String) -> FloatArray): EnginePack {
        val lines = packText.lines()
            .filter { it.isNotBlank() }
            .associate {
                val parts = it.split(' ', limit = 2)
                parts[0] to (parts.getOrNull(1) ?: "")
            }
        fun f(key: String) =
            lines[key] ?: throw IllegalArgumentException("pack.txt has no $key")
        return EnginePack(
            id = f(""),
            name = f("name"),
            sampleRate = f("sampleRate").toInt(),
            idleRpm = f("").toDouble(),
            redlineRpm = f("redlineRpm").toDouble(),
            on = readDecodedLayer(readSamples, lines, ""),
            off = readDecodedLayer(readSamples, lines, "off"),
            gearTopSpeedsKmh = lines["gears"]?.trim()?.split(*charArrayOf())
                ?.map { it.toDouble() }?.toDoubleArray()
                ?: VirtualEngine.DEFAULT_TOP_SPEEDS_KMH,
        )
    }
}
