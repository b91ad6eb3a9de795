// Stands for the car's vehicle service `autoservice` (core/car/VehicleService.DILINK_NAME), the
// binder that helper/VehicleBinder and the shell's `service call` transact with: code 5 (int read)
// and 7 (float read) take { device, fid } and answer { 0, value }; code 6 (int write) takes
// { device, fid, value }, stores it and answers { 0, result }. The values come from a table of
// (device, feature id) → raw 32-bit word that a test fills and a write changes; a feature the table
// does not hold answers 65535, the car's "feature link error / unset". [follow] makes a read slot
// take what is written to a command slot, as the car reports a command's effect elsewhere.
// It is registered with ShadowServiceManagerStub, so the helper finds it by name as on the head unit.
package dev.landarex.stubs

import android.os.Binder
import android.os.Parcel
import dev.landarex.core.car.VehicleService
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap

class VehicleServiceStub : Binder(), Closeable {

    private val table = ConcurrentHashMap<Long, Int>()
    private val follows = ConcurrentHashMap<Long, Long>()

    /** Every write that reached the service: (device, fid, value). */
    val writes: MutableList<Triple<Int, Int, Int>> = java.util.concurrent.CopyOnWriteArrayList()

    init {
        // Any fixed descriptor serves: callers write whatever descriptor the service reports as
        // their interface token, so enforceInterface always matches.
        attachInterface(null, DESCRIPTOR)
        ShadowServiceManagerStub.register(VehicleService.DILINK_NAME, this)
    }

    private fun slot(device: Int, fid: Int): Long = (device.toLong() shl 32) or (fid.toLong() and 0xFFFFFFFFL)

    operator fun set(device: Int, fid: Int, value: Int) {
        table[slot(device, fid)] = value
    }

    fun setFloat(device: Int, fid: Int, value: Float) = set(device, fid, java.lang.Float.floatToRawIntBits(value))

    operator fun get(device: Int, fid: Int): Int? = table[slot(device, fid)]

    /** A write to (device, fid) also sets (toDevice, toFid). */
    fun follow(device: Int, fid: Int, toDevice: Int, toFid: Int) {
        follows[slot(device, fid)] = slot(toDevice, toFid)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != READ_INT && code != WRITE_INT && code != READ_FLOAT) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val device = data.readInt()
        val fid = data.readInt()
        val answer = if (code == WRITE_INT) {
            val value = data.readInt()
            writes += Triple(device, fid, value)
            val before = table.put(slot(device, fid), value)
            follows[slot(device, fid)]?.let { table[it] = value }
            // 1 for a change, 0 for an accepted no-op, as WriteOutcome classifies a write status.
            if (before == value) 0 else 1
        } else {
            table[slot(device, fid)] ?: UNSET
        }
        reply?.writeNoException()
        reply?.writeInt(answer)
        return true
    }

    override fun close() = ShadowServiceManagerStub.unregister(VehicleService.DILINK_NAME)

    companion object {
        const val DESCRIPTOR = "android.hardware.bydauto.IBYDAutoService"
        const val READ_INT = 5
        const val WRITE_INT = 6
        const val READ_FLOAT = 7
        const val UNSET = 65535
    }
}
