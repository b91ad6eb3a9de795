package dev.landarex.helper

import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.health.AdbPortScope
import dev.landarex.core.health.AdbSocketScope
import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.helper.SettingValue
import java.io.File

/**
 * The `adb tcp` measurement, privileged and read-only: the adb settings,
 * the tcp port properties, the listener scope from the kernel socket
 * tables, and the routed-mode properties.
 *
 * It only observes, never writes: a failed read leaves its field absent
 * and the core decides what an absent field means.
 */
internal class AdbHealthPrivileged(private val commands: CommandRunner) {

    /** A persisted global read, or null when the command would not answer. */
    private fun globalSetting(name: String): SettingValue? {
        // A command that ran but printed nothing passes a null line to SettingValue.read. Only a
        // failed command returns null here.
        val r = commands.run(
            HelperCommands.settingsGet(HelperCommands.Namespace.GLOBAL, name),
            PROPERTY_BOUND_MS, SETTING_CHARS,
        )
        return if (r.succeeded) SettingValue.read(r.firstLine) else null
    }

    /** A live system property's first line, or null on refusal.
     *  `getprop` prints an unset property as an empty line, so an empty
     *  string is "unset", distinct from the null refusal. */
    private fun property(name: String): String? {
        val r = commands.run(HelperCommands.getProp(name), PROPERTY_BOUND_MS, PROPERTY_CHARS)
        // A successful getprop with no line reads as "" (unset). This keeps null reserved for a
        // refused command.
        return if (r.succeeded) r.firstLine ?: "" else null
    }

    /** The body of a kernel socket table, cut to [PROC_CHARS], or null
     *  when the file cannot be read - never an empty string for a
     *  failed read. */
    private fun readProc(path: String): String? {
        return try {
            val f = File(path)
            if (!f.canRead()) return null
            // Only the first 262,144 characters (256 × 1024) of a table are handed on. Rows past
            // that are not seen by the scope.
            f.bufferedReader().use { reader ->
                reader.readText().take(PROC_CHARS)
            }
        } catch (e: Throwable) {
            // Any failure reads as absent.
            null
        }
    }

    /** The listener scope from the kernel socket tables; a table that
     *  cannot be read is handed over as null. */
    private fun socketScope(port: Int?): AdbPortScope = try {
        // Each table is read on its own, so a missing tcp6 table is passed as null without losing
        // tcp.
        AdbSocketScope.of(
            readProc("/proc/net/tcp"), readProc("/proc/net/tcp6"), port,
        )
    } catch (e: Throwable) {
        // Still answer, with no tables at all.
        AdbSocketScope.of(null, null, port)
    }

    /**
     * The reads and the core's judgement of them: the core is handed
     * fields and answers; it never asks the OS.
     */
    fun readout(): AdbHealthReadout {
        // The service port is read once and used twice: as a field, and to pick the port the
        // socket scope looks for. Both therefore rest on the same reading.
        val servicePortLine = property("service.adb.tcp.port")
        return AdbHealthReadout.of(
            adbWifiEnabled = globalSetting("adb_wifi_enabled"),
            wirelessDebugEnabled = globalSetting("adb_enabled"),
            wirelessDebugPort = servicePortLine,
            persistPort = property("persist.adb.tcp.port"),
            portScope = socketScope(
                AdbHealthReadout.portOf(servicePortLine),
            ),
            wiressEnable = property("persist.sys.adb.wiress.enable"),
            wiressConnect = property("sys.connect.adb.wiress"),
        )
    }

    private companion object {
        /** Time bounds for one `getprop` or `settings get`. */
        const val PROPERTY_BOUND_MS = 2000L
        const val SETTING_BOUND_MS = 2000L

        /** The routed-mode property keys this surface reads. */
        const val WIRESS_ENABLE = "persist.sys.adb.wiress.enable"
        const val WIRESS_CONNECT = "sys.connect.adb.wiress"

        /** Output bounds for one-line answers. */
        const val PROPERTY_CHARS = 1024
        const val SETTING_CHARS = 1024

        /** Upper bound on the text kept from one socket table. */
        const val PROC_CHARS = 256 * 1024
    }
}
