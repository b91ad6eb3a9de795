package dev.landarex.helper

import android.content.Context
import android.os.Looper
import dev.landarex.core.helper.ConvergenceInputs
import dev.landarex.core.shell.ShellCommand
import java.io.RandomAccessFile
import kotlin.system.exitProcess

/**
 * The privileged helper's entry point, started by `app_process` over ADB (see
 * `ShellCommand.launchHelper`) with `--name value` pairs: `--service`, `--uid`, `--token`,
 * `--lock`, `--package`, `--receiver`, `--action` and `--build`.
 *
 * It takes the lock file (one helper at a time), registers [HelperService] under the service
 * name where the system lets it, and announces the binder to the app until a client registers.
 * Its standard output is the helper's log.
 */
object HelperMain {

    @JvmStatic
    fun main(args: Array<String>) {
        val options = parse(args)
        fun option(name: String): String = options[name] ?: fail("missing --$name")
        val serviceName = option("service")
        val uid = option("uid").toIntOrNull() ?: fail("--uid is not a number")
        val token = option("token")
        val appPackage = option("package")

        // Held for the life of the process; a second helper finds it taken and leaves.
        val lock = RandomAccessFile(option("lock"), "rw").channel.tryLock()
            ?: fail("another helper holds ${options["lock"]}")

        Looper.prepareMainLooper()
        val contexts = HelperContexts(::systemContext)
        var announcer: HelperAnnouncer? = null
        val service = HelperService(
            allowedUid = uid,
            buildIdentity = option("build"),
            vehicle = VehicleBinder(),
            // Both callbacks come on a binder thread; the announcer lives on the main looper.
            onClientRegistered = { mainHandler.post { announcer?.stop() } },
            onClientDied = { mainHandler.post { announcer?.resume() } },
            contexts = contexts,
            appPackage = appPackage,
        )
        val registered = PlatformReflection.addService(serviceName, service)
        println("service $serviceName registered: $registered")
        val context = contexts.system
        if (context != null) {
            announcer = HelperAnnouncer(
                context = context,
                appPackage = appPackage,
                receiverClass = option("receiver"),
                action = option("action"),
                token = token,
                binder = service,
                intervalMillis = ConvergenceInputs.DEFAULT_REANNOUNCE_INTERVAL_MS,
            ).also { it.start() }
        } else {
            println("no system context: the binder is not announced")
        }
        println(ShellCommand.HELPER_READY_LINE)
        Looper.loop()
        lock.release()
    }

    private val mainHandler by lazy { android.os.Handler(Looper.getMainLooper()) }

    /** `--name value` pairs; a name without a value is left out. */
    internal fun parse(args: Array<String>): Map<String, String> {
        val out = HashMap<String, String>()
        var i = 0
        while (i < args.size) {
            val name = args[i]
            if (name.startsWith("--") && i + 1 < args.size) {
                out[name.removePrefix("--")] = args[i + 1]
                i += 2
            } else {
                i++
            }
        }
        return out
    }

    /** `ActivityThread.systemMain().getSystemContext()`, the context of a process with no app. */
    private fun systemContext(): Context? {
        val thread = Class.forName("android.app.ActivityThread").getMethod("systemMain").invoke(null)
        return thread.javaClass.getMethod("getSystemContext").invoke(thread) as Context?
    }

    private fun fail(why: String): Nothing {
        System.err.println("landarex helper: $why")
        exitProcess(2)
    }
}
