package dev.landarex.car

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

import dev.landarex.adb.AdbClient
import dev.landarex.core.car.LocalStatus
import dev.landarex.core.car.RawRead
import dev.landarex.core.param.Address

/**
 * Reads over ADB with the shell's `service call`, for when the helper is not at hand.
 *
 * Like [HelperTransport] it only moves raw numbers: each address becomes
 * `service call <service> <code> i32 <device> i32 <fid>`, whose reply parcel holds the status
 * word and then the value, in request order.
 */
class ShellTransport(
  private val adb: AdbClient,
  private val vehicleServiceName: VehicleServiceName,
) : ReadTransport {

  override val name = "shell"

  override suspend fun isAvailable(): Boolean = adb.isConnected() || adb.classicPortAnswers()

  override suspend fun readBatch(addrs: List<Address>): List<RawRead> {
    if (addrs.isEmpty()) return emptyList()
    val results = ArrayList<RawRead>(addrs.size)
    // One shell command per chunk; each call's reply ends with a line holding only SEPARATOR.
    for (chunk in addrs.chunked(CHUNK)) {
      val command = chunk.joinToString("; ") { a ->
        "service call ${vehicleServiceName.name} ${a.code} i32 ${a.device} i32 ${a.fid} 2>&1; echo $SEPARATOR"
      }
      val out = try {
        adb.run(command, TIMEOUT_MS)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Log.d(TAG, "shell batch failed", e)
        null
      }
      if (out == null) {
        repeat(chunk.size) { results += RawRead.local(LocalStatus.TRANSACT_FAILED) }
        continue
      }
      val replies = out.split(SEPARATOR_LINE)
      for (i in chunk.indices) {
        results += replies.getOrNull(i)?.let(::parseReply) ?: RawRead.local(LocalStatus.UNPARSEABLE_SHELL_REPLY)
      }
    }
    return results
  }

  companion object {
    private const val TAG = "ShellTransport"
    private const val CHUNK = 64
    private const val TIMEOUT_MS = 10_000L
    private const val SEPARATOR = "--"
    private val SEPARATOR_LINE = Regex("(?m)^--\\s*$")
    private val WORD = Regex("\\b[0-9a-fA-F]{8}\\b")

    /**
     * One `service call` reply: `Result: Parcel(00000000 0000000a   '........')`, longer ones
     * over several lines with `0x...:` offsets. The first word is the status, the second the
     * value.
     */
    fun parseReply(text: String): RawRead {
      if (text.contains("does not exist")) return RawRead.local(LocalStatus.SERVICE_ABSENT)
      val start = text.indexOf("Parcel(")
      if (start < 0) return RawRead.local(LocalStatus.UNPARSEABLE_SHELL_REPLY)
      // The quoted text at each line's end shows the same bytes as ASCII; it is left out.
      val words = text.substring(start + "Parcel(".length).lineSequence()
        .map { it.substringBefore('\'').replace(Regex("0x[0-9a-fA-F]+:"), " ") }
        .flatMap { line -> WORD.findAll(line).map { it.value } }
        .toList()
      return when {
        words.isEmpty() -> RawRead.local(LocalStatus.REPLY_TOO_SHORT_FOR_STATUS)
        words.size < 2 -> RawRead.local(LocalStatus.REPLY_TOO_SHORT_FOR_VALUE)
        else -> RawRead(words[0].toLong(16).toInt(), words[1].toLong(16).toInt())
      }
    }
  }
}
