package dev.landarex.car

import android.util.Log

import dev.landarex.core.car.RawRead
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.param.Address
import dev.landarex.helper.IVehicleHelper

/**
 * Reads through the privileged helper.
 *
 * This class only moves raw numbers across the Binder boundary and hands back
 * `{ rawRet, intRet }` pairs in request order; it does not interpret the reads.
 *
 * A failed batch call gets one retry on a fresh handle; a batch that still fails
 * comes back as local errors for every address in it.
 */
class HelperTransport(
  private val supervisor: HelperSupervisor,
) : ReadTransport {

  override val name = "helper"

  override suspend fun isAvailable(): Boolean = supervisor.helperFor(HelperOp.READ_MANY) != null

  override suspend fun readBatch(addresses: List<Address>): List<RawRead> {
    // An empty request returns without looking up a helper.
    if (addresses.isEmpty()) return emptyList()
    val helper = supervisor.helperFor(HelperOp.READ_MANY)
      ?: return addresses.map { RawRead.local(-20006) }

    val results = ArrayList<RawRead>(addresses.size)
    // Requests go out in chunks of 256 addresses (768 ints).
    for (chunk in addresses.chunked(256)) {
      val raw = try {
        helper.readMany(request(chunk))
      } catch (e: Throwable) {
        Log.d(TAG, "batch read failed, retrying once on a fresh handle", e)
        // If no fresh handle is available, raw becomes null and decode fills in local errors.
        val fresh = supervisor.helperFor(HelperOp.READ_MANY)
        try {
          fresh?.readMany(request(chunk))
        } catch (e2: Throwable) {
          Log.d(TAG, "retry failed too", e2)
          null
        }
      }
      decode(chunk, raw, results)
    }
    return results
  }

  private fun request(addresses: List<Address>): IntArray {
    // The layout is code, device, fid per address. For example, 2 addresses give 6 ints.
    val request = IntArray(addresses.size * FIELDS_PER_REQUEST)
    addresses.forEachIndexed { i, a ->
      request[i * FIELDS_PER_REQUEST] = a.code
      request[i * FIELDS_PER_REQUEST + 1] = a.device
      request[i * FIELDS_PER_REQUEST + 2] = a.fid
    }
    return request
  }

  private fun decode(addresses: List<Address>, raw: IntArray?, results: MutableList<RawRead>) {
    // The reply must hold exactly two ints per address, rawRet and then intRet. Any other length
    // is treated as a failed chunk.
    if (raw == null || raw.size != addresses.size * FIELDS_PER_REPLY) {
      repeat(addresses.size) { results += RawRead.local(-20006) }
      return
    }
    for (i in addresses.indices) {
      results += RawRead(
        status = raw[i * FIELDS_PER_REPLY],
        value = raw[i * FIELDS_PER_REPLY + 1],
      )
    }
  }

  /**
   * A transport reading through an already-open helper.
   */
  fun through(helper: IVehicleHelper): ReadTransport = object : ReadTransport {
    override val name = "helper (kept route)"

    override suspend fun isAvailable(): Boolean = helper.asBinder().isBinderAlive

    // Unlike readBatch above, this path makes no retry and fetches no fresh handle.
    override suspend fun readBatch(addresses: List<Address>): List<RawRead> {
      val results = ArrayList<RawRead>(addresses.size)
      for (chunk in addresses.chunked(256)) {
        val raw = try {
          helper.readMany(request(chunk))
        } catch (e: Throwable) {
          Log.d(TAG, "a read through the kept route failed", e)
          null
        }
        decode(chunk, raw, results)
      }
      return results
    }
  }

  private companion object {
    const val TAG = "HelperTransport"
    const val FIELDS_PER_REQUEST = 3
    const val FIELDS_PER_REPLY = 2
  }
}
