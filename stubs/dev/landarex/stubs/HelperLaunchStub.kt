// Stands for `app_process` on the head unit, for the launch line the app sends over ADB
// (core/shell/ShellCommand.launchHelper: `… app_process /system/bin --nice-name=… dev.landarex.helper.HelperMain
// --service … --uid … --token … --lock … --package … --receiver … --action … --build …`). It does
// app_process's part and runs the helper's own code in this process, as helper/HelperMain.main does:
// HelperMain's options, the lock (one helper at a time), HelperService over a VehicleBinder that
// finds `autoservice` through the service manager, and the HelperAnnouncer that broadcasts the
// binder to the app's car/HelperBinderReceiver. What it leaves out is only what Robolectric's single
// main looper forbids: preparing a main looper and looping on it (the test's main looper runs the
// announcer; [pump] turns it while the app waits on its worker threads). The helper's "system
// context" is this process's application. Its standard output goes to the log file named by the
// launch line, in the head unit's files; `kill` stops it. Installed on a HeadUnitStub by [install].
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.landarex.stubs

import android.os.Handler
import android.os.Looper
import dev.landarex.core.helper.ConvergenceInputs
import dev.landarex.core.shell.ShellCommand
import dev.landarex.helper.HelperAnnouncer
import dev.landarex.helper.HelperContexts
import dev.landarex.helper.HelperMain
import dev.landarex.helper.HelperService
import dev.landarex.helper.PlatformReflection
import dev.landarex.helper.VehicleBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HelperLaunchStub private constructor(private val head: HeadUnitStub) {

    /** The helpers started so far, newest last. */
    val started: MutableList<dev.landarex.helper.IVehicleHelper> = java.util.concurrent.CopyOnWriteArrayList()

    /** Lock files held by running helpers. */
    private val locks: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** [argv] is what follows `app_process` on the launch line; its output goes to [log]. */
    private fun start(argv: List<String>, log: String) {
        // app_process: [parent dir] [--options] main-class args…
        val classAt = argv.indexOfFirst { !it.startsWith("-") && !it.startsWith("/") }
        val mainClass = argv[classAt]
        Class.forName(mainClass) // app_process fails here for a class the apk does not hold
        check(mainClass == HelperMain::class.java.name) { "no stand-in for $mainClass" }
        val niceName = argv.firstOrNull { it.startsWith("--nice-name=") }?.substringAfter('=') ?: "app_process"

        // From here on as HelperMain.main, its println going to the launch's log.
        val options = HelperMain.parse(argv.drop(classAt + 1).toTypedArray())
        fun println(line: String) = head.appendFile(log, line + "\n")
        fun option(name: String): String = options[name] ?: error("landarex helper: missing --$name")
        val serviceName = option("service")
        val uid = option("uid").toIntOrNull() ?: error("landarex helper: --uid is not a number")
        val token = option("token")
        val appPackage = option("package")
        val lock = option("lock")
        if (!locks.add(lock)) {
            println("landarex helper: another helper holds $lock")
            return
        }

        val contexts = HelperContexts { RuntimeEnvironment.getApplication() }
        var announcer: HelperAnnouncer? = null
        val service = HelperService(
            allowedUid = uid,
            buildIdentity = option("build"),
            vehicle = VehicleBinder(),
            onClientRegistered = { announcer?.let { a -> mainHandler.post { a.stop() } } },
            onClientDied = { announcer?.let { a -> mainHandler.post { a.resume() } } },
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
            ).also { a -> mainHandler.post { a.start() } }
        } else {
            println("no system context: the binder is not announced")
        }
        println(ShellCommand.HELPER_READY_LINE)
        started += service
        // Looper.loop() would run until the process is killed; here the process lives on in the
        // head unit's process table.
        head.startProcess(niceName) {
            announcer?.let { a -> mainHandler.post { a.stop() } }
            locks.remove(lock)
        }
    }

    companion object {
        /** Makes [head]'s `app_process` run the helper in this process. */
        fun install(head: HeadUnitStub): HelperLaunchStub =
            HelperLaunchStub(head).also { stub -> head.appProcess = stub::start }

        /**
         * Runs [block] on a worker thread while the test's main looper turns, so that what the
         * helper and the app post to the main thread (announcements, broadcasts) runs meanwhile.
         */
        fun <T> pump(timeoutMillis: Long = 60_000L, block: suspend () -> T): T {
            val job = CoroutineScope(Dispatchers.IO).async { block() }
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + timeoutMillis
            while (!job.isCompleted) {
                looper.idle()
                check(System.currentTimeMillis() < end) { "not done within $timeoutMillis ms" }
                Thread.sleep(5)
            }
            return runBlocking { job.await() }
        }
    }
}
