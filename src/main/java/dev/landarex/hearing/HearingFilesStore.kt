/*
 * Keeps the hearing model's files in an app-private folder and publishes their status as a
 * StateFlow. download starts fetchAll on the IO dispatcher, which fetches the files in order,
 * merges their progress into one percentage and ends in Ready, Failed or Absent. cancel and delete
 * share the volatile stop flag that the downloader polls, and delete waits for the running job
 * before removing the folder.
 */
package dev.landarex.hearing

import android.content.Context
import android.util.Log
import dev.landarex.core.hearing.ArmenianModel
import dev.landarex.core.hearing.DownloadOutcome
import dev.landarex.core.hearing.Downloader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The hearing model's files: downloaded on request, each checked against its
 * pinned size and SHA-256, and deleted on request.
 */
class HearingFilesStore(context: Context,
                        private val scope: CoroutineScope) {

    val folder: File =
        File(context.filesDir, "hearing/hy-fastconformer-1")

    private val downloader = Downloader(USER_AGENT)

    /**
     * The starting state is found at construction by checking every file's size and hash on the
     * constructing thread.
     */
    private val _state = MutableStateFlow<HearingFiles>(
        if (allVerified()) HearingFiles.Ready else HearingFiles.Absent)
    val state: StateFlow<HearingFiles> = _state.asStateFlow()

    private var job: Job? = null
    @Volatile private var stop = false

    private fun allVerified(): Boolean = ArmenianModel.FILES.all { file ->
        Downloader.isVerified(File(folder, file.name), file.size, file.sha256)
    }

    @Synchronized
    fun download() {
        // This also ignores download while a delete job is still running, since job holds that job
        // too.
        if (job?.isActive == true) return
        // Clears an earlier cancel so it cannot stop this new run.
        stop = false
        job = scope.launch(Dispatchers.IO) { fetchAll() }
    }

    private fun fetchAll() {
        if (allVerified()) { _state.value = HearingFiles.Ready; return }

        // The folder must exist before usableSpace is read, or the check below would see no space.
        folder.mkdirs()
        if (folder.usableSpace < ArmenianModel.NEEDS_FREE_BYTES) {
            _state.value = HearingFiles.Failed(noRoom = true)
            return
        }

        // One progress across all files, counting the bytes of those already done
        var done = 0L
        // Example: with 300 bytes already finished, 200 bytes received and 1000 in total, the
        // percentage is (300+200)*100/1000 = 50. It is capped at ALMOST, so only Ready means
        // complete.
        _state.value = HearingFiles.Downloading(0)

        for (file in ArmenianModel.FILES) {
            val outcome = runCatching {
                downloader.fetch(
                    url = ArmenianModel.url(file),
                    target = File(folder, file.name),
                    expectedSize = file.size,
                    sha256 = file.sha256,
                    progress = { got, _, finished ->
                        val percent =
                            ((done + got) * PERCENT / ArmenianModel.TOTAL_BYTES)
                                .toInt().coerceIn(0, ALMOST)
                        _state.value = if (finished) HearingFiles.Downloading(ALMOST, true)
                        else HearingFiles.Downloading(percent)
                    },
                    cancelled = { stop },
                )
            }.getOrElse { DownloadOutcome.Failed(it.javaClass.simpleName, false) }

            when (outcome) {
                is DownloadOutcome.Done -> done += file.size
                DownloadOutcome.Cancelled -> {
                    _state.value = HearingFiles.Absent; return
                }
                is DownloadOutcome.Failed -> {
                    Log.w(TAG, "${file.name}: ${outcome.reason}")
                    _state.value = HearingFiles.Failed()
                    return
                }
            }
        }
        // Checks every file again, so Ready is set only when all of them pass.
        _state.value =
            if (allVerified()) HearingFiles.Ready
            else HearingFiles.Failed()
    }

    /**
     * This only sets the flag; the download ends when fetch polls cancelled and returns Cancelled.
     */
    fun cancel() { stop = true }

    @Synchronized
    fun delete() {
        stop = true
        val running = job
        job = scope.launch(Dispatchers.IO) {
            running?.join()
            folder.deleteRecursively()
            _state.value = HearingFiles.Absent
        }
    }

    private companion object {
        const val TAG = "HearingFiles"
        const val PERCENT = 100L
        const val ALMOST = 99
        const val USER_AGENT = "DriveLab"
    }
}
