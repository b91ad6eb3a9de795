package dev.landarex.helper

import android.os.IBinder
import android.os.Parcel

import dev.landarex.core.safety.ClimateKey
import dev.landarex.core.safety.ClimateKeyFirmware

/**
 * Presses and reads climate keys through the `airconditioning` system service. It calls the
 * service only when [ClimateKeyFirmware] has proven the build fingerprint and the binder's
 * interface descriptor is `android.os.IAirConditioningService`.
 *
 * The parcels are written by hand: an interface token, then an optional int argument.
 */
class ClimateKeyBinder(
    private val lookup: (name: String) -> IBinder? = PlatformReflection::getService,
    private val fingerprint: () -> String? = { systemProperty("ro.build.fingerprint") },
) {
    /**
     * What this binder found when it looked, as a value, so the check can be tested in the JVM.
     *
     * [NotProven] is not "not installed": the firmware was not proven, or a service was
     * registered under the name with a different descriptor. Nothing is called in that case.
     */
    sealed interface Found {
        /** The firmware or the descriptor is not proven on this build, so this binder does not call it. */
        data object NotProven : Found
        /** No service was found, or the lookup failed. */
        data object Nothing : Found
        class Service(val binder: IBinder) : Found
    }

    // The firmware check comes before the lookup, so on an unproven build the service is never
    // looked up at all.
    private fun proven(): Found {
        // A throwing fingerprint supplier is treated like a missing fingerprint, and
        // ClimateKeyFirmware decides what null means.
        val fp = try { fingerprint() } catch (_: Throwable) { null }
        if (!ClimateKeyFirmware.proven(fp)) return Found.NotProven
        return try {
            val b = lookup("airconditioning") ?: return Found.Nothing
            // Re-checked against a live binder on every call, never cached.
            if (b.interfaceDescriptor == "android.os.IAirConditioningService") Found.Service(b) else Found.NotProven
        } catch (_: Exception) {
            // A lookup or descriptor read that throws, for example on a dead binder, reports
            // Nothing rather than NotProven.
            Found.Nothing
        }
    }

    /**
     * One climate-key transaction. Returns null when the binder refused the transaction or the
     * call threw; otherwise whatever [reader] makes of the reply.
     */
    private fun transact(
        binder: IBinder,
        code: Int,
        argument: Int?,
        reader: (reply: Parcel) -> Int?,
    ): Int? {
        // Both parcels are recycled in finally, which also covers the early null return when
        // transact answers false.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken("android.os.IAirConditioningService")
            if (argument != null) data.writeInt(argument)
            // Flags 0 makes this a two-way call, so reply is filled before it returns.
            if (!binder.transact(code, data, reply, 0)) return null
            reader(reply)
        } catch (_: Exception) {
            null
        } finally {
            data.recycle(); reply.recycle()
        }
    }

    /**
     * Press ([state] 1) or release ([state] 0) the key with the given wire code. Returns
     * [PRESSED] when the transaction went through, [NOT_PRESSED] for an unknown wire code, an
     * invalid state, an unproven or missing service, or a failed transaction. The reply itself
     * is not read.
     */
    fun press(wireKey: Int, state: Int): Int {
        // An unknown wire key is rejected before any fingerprint check or service lookup.
        val key = ClimateKey.ofWire(wireKey) ?: return NOT_PRESSED
        if (state != 1 && state != 0) return NOT_PRESSED
        val b = (proven() as? Found.Service)?.binder ?: return NOT_PRESSED
        return transact(b, key.pressCode, state) { PRESSED } ?: NOT_PRESSED
    }

    /**
     * Read the current state for a wire key. Returns [Int.MIN_VALUE] for an unknown wire code,
     * a missing service or a failed read, and `Int.MIN_VALUE + 1` when the service is not proven.
     */
    fun state(wireKey: Int): Int {
        val key = ClimateKey.ofWire(wireKey) ?: return Int.MIN_VALUE
        return when (val found = proven()) {
            is Found.Service -> transact(found.binder, key.stateCode, null) { reply ->
                reply.readException()
                // If readException above finds a remote exception it throws, and transact turns
                // that into null, then Int.MIN_VALUE.
                reply.readInt()
            } ?: Int.MIN_VALUE
            // Int.MIN_VALUE + 1 (-2147483647) lets callers tell an unproven build from a missing
            // service.
            Found.NotProven -> Int.MIN_VALUE + 1
            Found.Nothing -> Int.MIN_VALUE
        }
    }

    companion object {
        const val NOT_PRESSED = -1
        const val PRESSED = 1

        /** Reads a system property through reflection; null when unavailable or empty. */
        private fun systemProperty(name: String): String? {
            // runCatching also absorbs a missing class or method, and a non-String result becomes
            // null.
            val value = runCatching {
                Class.forName("android.os.SystemProperties")
                    .getMethod("get", String::class.java)
                    .invoke(null, name) as? String
            }.getOrNull()
            return value?.takeIf { it.isNotEmpty() }
        }
    }
}
