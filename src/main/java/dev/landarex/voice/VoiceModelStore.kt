package dev.landarex.voice

import android.content.Context
import android.util.Log
import dev.landarex.core.net.ServerUrls
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Скачивает русскую офлайн‑модель распознавания речи Vosk и распаковывает её
 * во внутреннее хранилище приложения.
 * Не запускает второе скачивание, пока идёт первое, отчитывается о процентах и отдаёт каталог модели Vosk.
 * Flow [state] хранит текущее состояние.
 */
class VoiceModelStore(private val context: Context, private val scope: CoroutineScope) {

    private val root = File(context.filesDir, "voice-models")
    private val modelName = "vosk-model-small-ru-0.22"
    private val url = ServerUrls.of("vosk", "https://alphacephei.com") + "/vosk/models/vosk-model-small-ru-0.22.zip"

    private val _state = MutableStateFlow<ModelState>(readyDir()?.let { ModelState.Ready(it) } ?: ModelState.Absent)
    val state: StateFlow<ModelState> = _state.asStateFlow()

    private var downloading = false

    /**
     * Скачивает архив модели, сообщая проценты, и синхронно распаковывает его.
     * Возвращает true, если модель после этого есть на диске.
     * Вызывайте из фоновой корутины — отдельно от UI.
     */
    fun download(): Boolean {
        root.mkdirs()
        val tmp = File(root, "$modelName.zip.part")
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
        }
        try {
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) return false
            val total = conn.contentLengthLong
            conn.inputStream.use { inp ->
                tmp.outputStream().use { out ->
                    val buf = ByteArray(BUFFER); var read: Long = 0
                    while (true) {
                        val n = inp.read(buf); if (n < 0) break
                        out.write(buf, 0, n); read += n
                        // Progress is capped at 99 so that 100% never shows before unzipping
                        // finishes; Ready signals completion. For example, 5_000_000 of 10_000_000
                        // bytes gives 50. With an unknown length (total ≤ 0), the state stays at
                        // its last value.
                        if (total > 0) _state.value = ModelState.Downloading((read * 100 / total).toInt().coerceIn(0, 99))
                    }
                }
            }
        } finally {
            conn.disconnect()
        }
        val staging = File(root, "$modelName.unpack")
        staging.deleteRecursively()
        unzip(tmp, staging)       // yields staging/modelName/…
        val target = File(root, modelName)
        if (readyDir() == null) target.deleteRecursively()
        File(staging, modelName).renameTo(target)   // the model dir appears only once complete
        staging.deleteRecursively()
        tmp.delete()
        // Success is judged by what is on disk, not by whether the download or unzip completed.
        return readyDir() != null
    }

    /** The unpacked model dir if it has conf or am, else null. */
    private fun readyDir(): File? {
        val dir = File(root, modelName)
        // Either subdirectory is enough to count the model as unpacked.
        return if (File(dir, "conf").isDirectory || File(dir, "am").isDirectory) dir else null
    }

    /** Zip‑slip safe unzip: отбрасывает любую запись, которая выходит за пределы destDir. */
    private fun unzip(zip: File, destDir: File) {
        val destPath = destDir.canonicalPath
        ZipInputStream(zip.inputStream().buffered()).use { zin ->
            var entry = zin.nextEntry
            while (entry != null) {
                val outFile = File(destDir, entry.name)
                // The separator is appended so that a sibling such as "voice-models2" does not
                // pass the prefix check. Entries resolving outside destDir are skipped silently,
                // not treated as errors.
                if (!outFile.canonicalPath.startsWith(destPath + File.separator)) { entry = zin.nextEntry; continue }
                if (entry.isDirectory) {
                    outFile.mkdirs()
                } else {
                    outFile.parentFile?.mkdirs()
                    outFile.outputStream().use { out -> zin.copyTo(out, 8192) }
                }
                entry = zin.nextEntry
            }
        }
    }

    /** Запускает скачивание фоном, если модели нет и скачивание не идёт. Безопасно вызывать повторно. */
    fun ensureDownloaded() {
        // An existing model is reported as Ready without touching the network.
        readyDir()?.let { _state.value = ModelState.Ready(it); return }
        if (downloading) return
        downloading = true
        _state.value = ModelState.Downloading(0)
        scope.launch {
            // Any exception becomes false, so the state ends as Failed instead of the error
            // escaping into the scope.
            val ok = withContext(Dispatchers.IO) { try { download() } catch (t: Throwable) {
                Log.w(TAG, "voice model download failed", t); false
            } }
            // The flag is cleared before publishing the result, so a call after Failed can start a
            // new attempt.
            downloading = false
            val dir = readyDir()
            _state.value = if (ok && dir != null) ModelState.Ready(dir) else ModelState.Failed
        }
    }

    /** Каталог скачанной модели Vosk, или null, если ещё нет. */
    fun modelDir(): File? = readyDir()

    /** Заново проверяет модель на диске; идущее скачивание сохраняет своё состояние. */
    fun refresh() { _state.value = readyDir()?.let { ModelState.Ready(it) } ?: (_state.value as? ModelState.Downloading ?: ModelState.Absent) }

    private companion object {
        const val TAG = "VoiceModelStore"
        const val BUFFER = 64 * 1024
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
    }
}
