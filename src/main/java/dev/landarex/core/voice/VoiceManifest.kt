/*
 * Holds the voice clip catalogue and converts it to and from JSON. parse takes the MiniJson result
 * as a map, checks the required fields and fills defaults for optional ones. toJson writes a fixed
 * indented layout and escapes every string through quote. fileOf maps a clip id to its file name.
 */
package dev.landarex.core.voice

/**
 * Каталог клипов голоса: какие ключи есть и каким текстом они записаны.
 */
data class VoiceManifest(
    val version: Int,
    val voice: String,
    val sampleRate: Int,
    val clips: List<ClipEntry>,
) {
    /** Какие ключи есть. Строится один раз, при первом обращении. */
    val ids: Set<String> by lazy { clips.mapTo(LinkedHashSet()) { it.id } }

    /** Голос вообще указан: пустое имя голоса значит, что клипов нет. */
    val hasVoice: Boolean get() = voice.isNotBlank()

    fun toJson(): String = buildString {
        append("{\n")
        append("  \"version\": ").append(version).append(",\n")
        append("  \"voice\": ").append(quote(voice)).append(",\n")
        append("  \"sampleRate\": ").append(sampleRate).append(",\n")
        append("  \"clips\": [\n")
        // A comma follows every clip except the last. With two clips, the first ends in ",\n" and
        // the second in "\n". An empty list leaves nothing between the brackets.
        clips.forEachIndexed { i, c ->
            append("    { \"id\": ").append(quote(c.id))
                .append(", \"text\": ").append(quote(c.text)).append(" }")
            append(if (i < clips.size - 1) ",\n" else "\n")
        }
        append("  ]\n}\n")
    }

    companion object {
        const val FILE = "manifest.json"
        const val ASSET_DIR = "voice/ru"
        const val CLIP_EXTENSION = ".ogg"
        /** Частота по умолчанию, если в манифесте она не указана. */
        const val SAMPLE_RATE = 24000

        /** Имя файла клипа для ключа: "distance.ogg". */
        fun fileOf(id: String): String = id + CLIP_EXTENSION

        /**
         * Throws IllegalArgumentException in these cases: the root is not an object, clips is
         * missing or not an array, any clip is not an object or lacks a string id, or version is
         * not a number. A missing voice becomes an empty string, a missing sampleRate becomes
         * 24000, and a missing clip text becomes empty.
         */
        fun parse(json: String): VoiceManifest {
            val root = MiniJson(json).document() as? Map<*, *>
                ?: throw IllegalArgumentException("the manifest is not an object")
            val clips = (root["clips"] as? List<*>)
                ?.map { item ->
                    val e = item as? Map<*, *> ?: throw IllegalArgumentException("a clip is not an object")
                    ClipEntry(
                        id = e["id"] as? String ?: throw IllegalArgumentException("a clip has no id"),
                        text = e["text"] as? String ?: "",
                    )
                }
                ?: throw IllegalArgumentException("the manifest has no clips")
            return VoiceManifest(
                version = (root["version"] as? Number)?.toInt()
                    ?: throw IllegalArgumentException("the manifest has no version"),
                voice = root["voice"] as? String ?: "",
                sampleRate = (root["sampleRate"] as? Number)?.toInt() ?: SAMPLE_RATE,
                clips = clips,
            )
        }

        private fun quote(s: String): String = buildString {
            append('"')
            for (ch in s) when (ch) {
                '"' -> append("\\\"")
                '\\' -> append("\\\\")
                '\n' -> append("\\n")
                else -> if (ch.code < 0x20) append("\\u%04x".format(ch.code)) else append(ch)
            }
            append('"')
        }
    }
}
