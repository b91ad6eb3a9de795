package dev.landarex.helper

import android.os.IBinder
import android.os.Parcel
import dev.landarex.core.car.LocalStatus
import dev.landarex.core.car.TransactionCode
import dev.landarex.core.car.VehicleService

/**
 * The helper's calls into the car's vehicle service (`autoservice`), with parcels written by
 * hand: the service's interface token, then the int arguments.
 *
 * A read answers `{ status, value }`: the reply's first word (0 when the service threw nothing)
 * and its second. A write answers `{ result }`, the service's return int. Failures on this side
 * answer [LocalStatus] codes.
 */
class VehicleBinder(
    private val lookup: (name: String) -> IBinder? = PlatformReflection::getService,
    private val serviceName: String = VehicleService.DILINK_NAME,
) {

    /** Looked up on every call, so a restarted vehicle service is found again. */
    private fun service(): IBinder? = runCatching { lookup(serviceName) }.getOrNull()

    val isPresent: Boolean get() = service() != null

    /** The service's interface descriptor, or null when it is absent or does not say. */
    val interfaceDescriptor: String? get() = runCatching { service()?.interfaceDescriptor }.getOrNull()

    fun read(code: Int, device: Int, fid: Int): IntArray =
        call(code, intArrayOf(device, fid)) { reply ->
            if (reply.dataAvail() < 4) return@call intArrayOf(LocalStatus.REPLY_TOO_SHORT_FOR_STATUS, 0)
            val status = reply.readInt()
            if (reply.dataAvail() < 4) return@call intArrayOf(LocalStatus.REPLY_TOO_SHORT_FOR_VALUE, 0)
            intArrayOf(status, reply.readInt())
        }

    fun write(device: Int, fid: Int, value: Int): IntArray =
        call(TransactionCode.WRITE_INT, intArrayOf(device, fid, value)) { reply ->
            if (reply.dataAvail() < 4) return@call intArrayOf(LocalStatus.REPLY_TOO_SHORT_FOR_STATUS)
            val status = reply.readInt()
            // A service that threw has no result; its exception word is not a write status.
            if (status != 0) return@call intArrayOf(LocalStatus.EXCEPTION)
            if (reply.dataAvail() < 4) return@call intArrayOf(LocalStatus.REPLY_TOO_SHORT_FOR_VALUE)
            intArrayOf(reply.readInt())
        }

    private fun call(code: Int, args: IntArray, decode: (Parcel) -> IntArray): IntArray {
        val binder = service() ?: return failed(code, LocalStatus.SERVICE_ABSENT)
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(binder.interfaceDescriptor ?: "")
            args.forEach(data::writeInt)
            if (!binder.transact(code, data, reply, 0)) failed(code, LocalStatus.TRANSACT_FAILED)
            else {
                reply.setDataPosition(0)
                decode(reply)
            }
        } catch (_: Throwable) {
            failed(code, LocalStatus.EXCEPTION)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    private fun failed(code: Int, status: Int): IntArray =
        if (code == TransactionCode.WRITE_INT) intArrayOf(status) else intArrayOf(status, 0)
}
