package dev.landarex.core.ai

import java.io.File

/**
 * Спека 21 R-AI132: удаляет файлы локальной модели из приватки приложения.
 * Удаляет только по списку и никогда поддерево целиком: под `assistant/`
 * могут лежать и другие файлы. `states/` удаляется по шаблону имени файла
 * состояния.
 */
class ModelCleanup(
    private val filesDir: File,
    private val delete: (File) -> Boolean = File::delete,
) {
    /**
     * A run counts as done only when no listed file failed to delete. Missing folders never count
     * as failures.
     */
    data class Result(val freedBytes: Long, val failed: List<String>) {
        val done: Boolean get() = failed.isEmpty()

        fun line(): String? = when {
            // Decimal megabytes with truncation, so 2_500_000 freed bytes prints as 2 MB.
            !done -> "assistant: the local model's files: ${freedBytes / BYTES_PER_MB} MB freed, " +
                "${failed.size} left, tried again at the next start (spec 21 R-AI132)"
            freedBytes > 0 -> "assistant: the local model's files deleted, " +
                "${freedBytes / BYTES_PER_MB} MB freed (spec 21 R-AI132)"
            else -> null
        }
    }

    fun run(): Result {
        // If `assistant` canonically resolves outside filesDir, for example through a symlink, the
        // check below returns an empty result and nothing is touched.
        val root = File(filesDir, ROOT)
        // Канонический путь вне приватки: ничего не удаляем.
        if (!root.isDirectory || root.canonicalFile != File(filesDir.canonicalFile, ROOT)) {
            return Result(freedBytes = 0, failed = emptyList())
        }
        val failed = mutableListOf<String>()
        var freed = 0L
        (FILES + stateFiles(root)).forEach { relative ->
            val file = File(root, relative)
            // Files already absent are skipped, not failed, so a repeat run over a clean tree
            // gives freedBytes 0 and line() returns null.
            if (!file.isFile) return@forEach
            // The size is read before deleting, because length() is 0 once the file is gone.
            val size = file.length()
            if (delete(file)) freed += size else failed += relative
        }
        // Папки удаляются только пустыми.
        FOLDERS.forEach { relative ->
            val folder = File(root, relative)
            // File.delete refuses a non-empty directory, and its result is ignored, so leftover
            // folders never land in failed.
            if (folder.isDirectory) folder.delete()
        }
        // The root goes only when empty, so any other files under it keep it.
        root.delete()
        return Result(freed, failed)
    }

    /** Файлы состояния модели под `assistant/states/` по шаблону их имени. */
    private fun stateFiles(root: File): List<String> =
        (File(root, STATES).list() ?: emptyArray())
            .filter { name -> STATE.matches(name) }
            .map { name -> "$STATES/$name" }

    companion object {
        private const val BYTES_PER_MB = 1_000_000L

        const val ROOT = "assistant"
        const val VOSK = "vosk-model-small-ru-0.22"
        private const val BRAINS = "brains"
        private const val GIGA = "giga3"
        private const val VOICE = "voice"
        private const val VSMALL = "vsmall"
        private const val STATES = "states"
        private const val PART = ".part"
        private const val MARKER = ".sha256"
        private const val VOSK_ZIP = "$VOSK.zip"

        /**
         * A state file must start with one of these ids: "q06-a.state" is deleted, "x-a.state" is
         * kept.
         */
        private val BRAIN_IDS = listOf("q06", "q17", "q4i", "b06", "qw15", "vk15")
        /** Имя файла состояния модели: `<id семейства>-<...>.state`. */
        private val STATE = Regex("^(${BRAIN_IDS.joinToString("|")})-[A-Za-z0-9._-]+\\.state$")

        // Файлы каждого семейства; к каждому добавляются недокачка и маркер
        // проверки суммы.
        private val BRAIN_FILES = listOf(
            "Qwen3-0.6B-Q8_0.gguf",
            "Qwen3-1.7B-Q4_0.gguf",
            "Qwen3-4B-Instruct-2507-Q4_0.gguf",
            "Qwen3-0.6B-Q4_0.gguf",
            "qwen2.5-1.5b-instruct-q4_0.gguf",
            "Vikhr-Qwen-2.5-1.5b-Instruct-Q4_0.gguf",
        )
        private val GIGA_FILES = listOf("model.int8.onnx", "tokens.txt")
        /** Файлы голоса. */
        private val VOICE_FILES = listOf("model.onnx", "dictionary", "config.json")
        private val VOSK_FILES = listOf(
            "README",
            "am/final.mdl",
            "conf/mfcc.conf",
            "conf/model.conf",
            "graph/Gr.fst",
            "graph/HCLr.fst",
            "graph/disambig_tid.int",
            "graph/phones/word_boundary.int",
            "ivector/final.dubm",
            "ivector/final.ie",
            "ivector/final.mat",
            "ivector/global_cmvn.stats",
            "ivector/online_cmvn.conf",
            "ivector/splice.conf",
        )

        /** Файлы, чьи байты занимают память, вместе со всеми следами их загрузки. */
        val FILES: List<String> = buildList {
            BRAIN_FILES.forEach { addAll(downloaded("$BRAINS/$it")) }
            GIGA_FILES.forEach { addAll(downloaded("$GIGA/$it")) }
            VOICE_FILES.forEach { addAll(downloaded("$VOICE/$it")) }
            // Архив голоса.
            addAll(downloaded("$VOICE/archive.zip"))
            // Индекс словаря голоса.
            add("$VOICE/dictionary.idx")
            // Архив Vosk и маркер его проверки.
            addAll(downloaded("$VSMALL/$VOSK_ZIP"))
            // The verified marker is listed alone, with no .part or .sha256 twin.
            add("$VSMALL/$VOSK_ZIP.verified")
            VOSK_FILES.forEach { add("$VSMALL/$VOSK/$it") }
        }

        /** Папки в порядке от вложенных к объемлющим: пустая удалится, полная нет. */
        val FOLDERS: List<String> = listOf(
            "$VSMALL/$VOSK/graph/phones", "$VSMALL/$VOSK/graph", "$VSMALL/$VOSK/ivector",
            "$VSMALL/$VOSK/conf", "$VSMALL/$VOSK/am", "$VSMALL/$VOSK", VSMALL,
            BRAINS, GIGA, VOICE, STATES,
        )

        /**
         * Each path becomes three, e.g. "giga3/tokens.txt", "giga3/tokens.txt.part" and
         * "giga3/tokens.txt.sha256".
         */
        private fun downloaded(file: String): List<String> = listOf(file, "$file$PART", "$file$MARKER")
    }
}
