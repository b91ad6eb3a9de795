package dev.landarex.translate

import android.util.Log
import dev.landarex.car.HelperSupervisor
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.core.helper.awaitBlocking
import dev.landarex.core.translate.CarTextsSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Reads the car's texts through the helper: one call that reports a summary, then the file pulled back
 * in 64 KiB pieces and split into lines.
 */
internal class CarTextsPort(private val supervisor: HelperSupervisor) {

    /** Runs the blocking helper call, so a wedged binder call cannot hold up the caller. */
    private val callScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun harvest(also: Set<String>): CarTextsHarvest = withContext(Dispatchers.IO) {
        val helper = supervisor.helperFor(HelperOp.CAR_TEXTS)
        if (helper == null) {
            // A known protocol that lacks the op means the helper is too old; otherwise it is just unavailable.
            val tooOld = supervisor.lastKnownProtocol?.let { !HelperProtocol.supports(it, HelperOp.CAR_TEXTS) } == true
            return@withContext CarTextsHarvest.Failed(
                if (tooOld) CarTextsFailure.HELPER_TOO_OLD else CarTextsFailure.HELPER_UNAVAILABLE,
            )
        }
        // A timeout yields null and so HELPER_UNAVAILABLE. A thrown call is kept in the Result and
        // ends as NOT_READ, with its exception logged.
        val begin = awaitBlocking(callScope, HelperProtocol.timeoutMillis(HelperOp.CAR_TEXTS)) {
            runCatching { helper.carTextsBegin(also.toTypedArray()) }
        } ?: return@withContext CarTextsHarvest.Failed(CarTextsFailure.HELPER_UNAVAILABLE)
        val summary = CarTextsSummary.decode(begin.getOrNull()) ?: run {
            Log.w(TAG, "the helper's answer was not a summary", begin.exceptionOrNull())
            return@withContext CarTextsHarvest.Failed(CarTextsFailure.NOT_READ)
        }
        Log.i(TAG, "car texts: ${summary.texts} texts, ${summary.bytes} bytes, " +
            summary.packages.joinToString { "${it.name} ${it.apks}/${it.texts}/${it.note}" })
        if (!summary.listed) return@withContext CarTextsHarvest.Failed(CarTextsFailure.NOT_READ)
        if (summary.texts == 0 || summary.bytes == 0L) return@withContext CarTextsHarvest.Failed(CarTextsFailure.NOTHING_FOUND)
        // 67_108_864 is 64 MiB. This cap also keeps the size within Int range for the toInt below.
        if (summary.bytes > 67_108_864L) return@withContext CarTextsHarvest.Failed(CarTextsFailure.TOO_LARGE)

        val file = pull(summary.bytes.toInt()) { offset, length -> helper.carTextsChunk(offset, length) }
            ?: return@withContext CarTextsHarvest.Failed(CarTextsFailure.NOT_READ)
        // Splitting is on '\n' only, so a '\r' before it stays in the line.
        val lines = file.toString(Charsets.UTF_8).split('\n').filter { it.isNotEmpty() }
        CarTextsHarvest.Ok(summary, lines)
    }

    /**
     * Reads the file in pieces, asking for the remainder after each one. A failed or empty piece stops
     * the read; the file is only returned when all [size] bytes arrived.
     */
    private fun pull(size: Int, chunk: (offset: Int, length: Int) -> ByteArray?): ByteArray? {
        val file = ByteArray(size)
        var taken = 0
        while (taken < size) {
            // Each request asks for up to 64 KiB at the current offset. A thrown call counts as a
            // failed piece.
            val got = runCatching { chunk(taken, 65536) }.getOrNull()
            if (got == null || got.isEmpty()) break
            // A piece longer than the remainder is cut, so extra bytes never overrun the buffer.
            val accepted = got.size.coerceAtMost(size - taken)
            System.arraycopy(got, 0, file, taken, accepted)
            taken += accepted
        }
        if (taken != size) {
            Log.w(TAG, "car texts transfer stopped at $taken of $size bytes")
            return null
        }
        return file
    }

    private companion object {
        const val TAG = "CarTexts"
    }
}
