// Stands for the head unit's ADB daemon (adbd, here on 127.0.0.1 on a free port) and the shell it
// runs commands in, over a small head-unit state it holds: system properties, settings (secure,
// global, system), installed packages, granted permissions and app-ops, the device-idle whitelist
// (each change mirrored into the host's PowerManager, Robolectric's shadow, where the app reads it
// back), the notification listeners, files and processes. The app is pointed at it by the setting
// `landarex.server.adb-port` (AdbClient's port, and adbkeep/AdbKeeper's probe of it; unset, the
// classic 5555); the helper's own commands (core/helper/BoundedCommand) reach the same shell
// through the setting `landarex.server.system-bin`.
//
// It speaks the ADB wire protocol as adbd does: CNXN, AUTH (a token; the signature checked against
// the keys it trusts; a public key offered by the client is trusted only once the test allows it, as
// a user tapping "allow" on the head unit would; a refused key gets no answer at all), OPEN of
// `exec:`/`shell:` streams, WRTE/OKAY and CLSE. `app_process` runs the helper in this process
// (HelperLaunchStub); `service call`/`service check` reach the services of ShadowServiceManagerStub.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.landarex.stubs

import android.os.IBinder
import android.os.Parcel
import android.os.PowerManager
import dev.landarex.core.adb.AdbKeyEncoding
import dev.landarex.core.adb.AdbWire
import dev.landarex.core.net.ServerUrls
import java.io.Closeable
import java.io.DataInputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HeadUnitStub : Closeable {

    // ---- the head unit's state ------------------------------------------------------------------

    val properties = ConcurrentHashMap(
        mapOf(
            "ro.build.fingerprint" to "BYD/stand-in/headunit:12/SQ3A.220705.004/1:user/release-keys",
            "ro.product.locale" to "zh-CN",
            "persist.sys.locale" to "zh-CN",
            "service.adb.tcp.port" to "5555",
        ),
    )
    /** `settings` namespaces: secure, global, system. */
    val settings: Map<String, MutableMap<String, String>> =
        mapOf("secure" to ConcurrentHashMap(), "global" to ConcurrentHashMap(mapOf("adb_enabled" to "1")), "system" to ConcurrentHashMap())
    /** Installed packages → their apk path. */
    val packages = ConcurrentHashMap(mapOf("android" to "/system/framework/framework-res.apk"))
    /** Granted runtime/development permissions, as "package permission". */
    val grants: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** App-ops modes, by "package OP". */
    val appOps = ConcurrentHashMap<String, String>()
    /** The device-idle whitelist; each change is mirrored into the host's PowerManager (Robolectric's shadow). */
    val deviceIdleWhitelist: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().let { set ->
        object : MutableSet<String> by set {
            override fun add(element: String) = set.add(element).also { hostIdle(element, true) }
            override fun remove(element: String) = set.remove(element).also { hostIdle(element, false) }
        }
    }
    val notificationListeners: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Files on the head unit (the helper's log among them), by path. */
    val files = ConcurrentHashMap<String, StringBuilder>()
    /** Running processes started over the shell: pid → the process. */
    val processes = ConcurrentHashMap<Int, Process>()
    /** Every command line the shell was given, in order. */
    val commands: MutableList<String> = CopyOnWriteArrayList()

    /** What the app reads back through PowerManager.isIgnoringBatteryOptimizations. */
    private fun hostIdle(pkg: String, on: Boolean) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(pkg, on)

    /** One process started over the shell; [stop] is what `kill` does to it. */
    class Process(val name: String, val stop: () -> Unit)

    private var nextPid = 4200

    /** Starts a process named [name] and gives its pid. */
    fun startProcess(name: String, stop: () -> Unit): Int = synchronized(processes) {
        val pid = nextPid++
        processes[pid] = Process(name, stop)
        pid
    }

    /** Where installed apks lie (the head unit's /data/app), on this machine. */
    private val dataApp: java.io.File = java.nio.file.Files.createTempDirectory("headunit-data-app").toFile()

    /** Installs [packageName] with an apk whose resource table holds [strings] (name → text). */
    fun install(packageName: String, strings: Map<String, String>) {
        val apk = java.io.File(dataApp, "$packageName/base.apk")
        InstalledApkStub.write(apk, packageName, strings)
        packages[packageName] = apk.path
    }

    fun appendFile(path: String, text: String) {
        files.getOrPut(path) { StringBuilder() }.let { synchronized(it) { it.append(text) } }
    }

    fun readFile(path: String): String? = files[path]?.let { synchronized(it) { it.toString() } }

    /** What `app_process` does here; HelperLaunchStub sets it. Gets the argv after `app_process` and the log path. */
    @Volatile var appProcess: ((argv: List<String>, log: String) -> Unit)? = null

    // ---- authorisation -------------------------------------------------------------------------

    /** The keys the daemon trusts (the head unit's adb_keys). */
    private val trusted = CopyOnWriteArrayList<PublicKey>()

    /** The user's answer to the "allow USB debugging?" prompt for a key the daemon does not trust. */
    @Volatile var allowNewKeys: Boolean = false

    /** How many keys were offered and refused. */
    @Volatile var refusedKeys: Int = 0
        private set

    // ---- the daemon ----------------------------------------------------------------------------

    private val server = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))
    private val sockets = CopyOnWriteArrayList<Socket>()
    private val random = SecureRandom()

    val port: Int get() = server.localPort

    init {
        thread(name = "adbd-stub", isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                sockets += socket
                thread(name = "adbd-stub-conn", isDaemon = true) { runCatching { serve(socket) }; runCatching { socket.close() } }
            }
        }
    }

    // ---- /system/bin for processes on the head unit (the helper) ------------------------------

    /**
     * The head unit's /system/bin programs, for the helper running in this process: one small bash
     * script per program, which hands its argv to this stand-in's shell over a loopback socket
     * and prints what the shell answers, with its exit status.
     */
    private val programs = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))

    val systemBin: java.io.File = java.nio.file.Files.createTempDirectory("headunit-system-bin").toFile().also { dir ->
        for (name in PROGRAMS) {
            java.io.File(dir, name).apply {
                writeText(
                    "#!/bin/bash\n" +
                        "# /system/bin/$name of the head unit's stand-in (HeadUnitStub): runs in its shell.\n" +
                        "exec 3<>/dev/tcp/127.0.0.1/${programs.localPort} || exit 126\n" +
                        "{ echo \$((\$# + 1)); for a in \"\$(basename \"\$0\")\" \"\$@\"; do printf '%s' \"\$a\" | base64 -w0; echo; done; } >&3\n" +
                        "read -r status <&3\n" +
                        "cat <&3\n" +
                        "exit \"\$status\"\n",
                )
                setExecutable(true)
            }
        }
    }

    init {
        thread(name = "headunit-programs", isDaemon = true) {
            while (!programs.isClosed) {
                val socket = runCatching { programs.accept() }.getOrNull() ?: break
                thread(name = "headunit-program", isDaemon = true) {
                    socket.use { s ->
                        runCatching {
                            val input = s.getInputStream().bufferedReader()
                            val count = input.readLine().trim().toInt()
                            val argv = List(count) { String(Base64.getDecoder().decode(input.readLine().trim())) }
                            commands += argv.joinToString(" ")
                            val r = runCatching { run(argv, "") }.getOrElse { Result("${argv[0]}: ${it.javaClass.simpleName}\n", 1) }
                            s.getOutputStream().apply { write("${r.status}\n${r.out}".toByteArray()); flush() }
                        }
                    }
                }
            }
        }
    }

    /** Points the app's AdbClient at this daemon, and the helper at its programs; [close] clears it again. */
    fun pointAppAt(): HeadUnitStub {
        System.setProperty(ServerUrls.PREFIX + SETTING, port.toString())
        System.setProperty(ServerUrls.PREFIX + SYSTEM_BIN_SETTING, systemBin.path)
        return this
    }

    override fun close() {
        System.clearProperty(ServerUrls.PREFIX + SETTING)
        System.clearProperty(ServerUrls.PREFIX + SYSTEM_BIN_SETTING)
        runCatching { programs.close() }
        systemBin.deleteRecursively()
        dataApp.deleteRecursively()
        runCatching { server.close() }
        sockets.forEach { runCatching { it.close() } }
        processes.values.forEach { runCatching { it.stop() } }
        processes.clear()
    }

    private class Packet(val command: Int, val arg0: Int, val arg1: Int, val payload: ByteArray)

    private fun read(input: DataInputStream): Packet {
        val raw = ByteArray(AdbWire.HEADER_SIZE).also { input.readFully(it) }
        val h = AdbWire.decodeHeader(raw)
        check(h.magicIsValid && h.payloadLengthIsPlausible) { "bad packet" }
        val payload = ByteArray(h.payloadLength).also { input.readFully(it) }
        return Packet(h.command, h.arg0, h.arg1, payload)
    }

    private fun send(out: OutputStream, command: Int, arg0: Int, arg1: Int, payload: ByteArray = ByteArray(0)) {
        synchronized(out) {
            out.write(AdbWire.encodeHeader(command, arg0, arg1, payload))
            out.write(payload)
            out.flush()
        }
    }

    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream().buffered())
        val out = socket.getOutputStream().buffered()
        if (read(input).command != AdbWire.CMD_CNXN) return
        // adbd: a token to sign; a refused signature gets a fresh token; a public key goes to the user.
        var token = newToken()
        send(out, AdbWire.CMD_AUTH, AdbWire.AUTH_TOKEN, 0, token)
        while (true) {
            val p = read(input)
            if (p.command != AdbWire.CMD_AUTH) return
            when (p.arg0) {
                AdbWire.AUTH_SIGNATURE ->
                    if (trusted.any { verifies(it, token, p.payload) }) break
                    else { token = newToken(); send(out, AdbWire.CMD_AUTH, AdbWire.AUTH_TOKEN, 0, token) }
                AdbWire.AUTH_RSAPUBLICKEY -> {
                    val key = runCatching { publicKeyOf(p.payload) }.getOrNull()
                    if (key != null && allowNewKeys) { trusted += key; break }
                    // Refused (or never answered) on the head unit: adbd stays silent.
                    refusedKeys++
                    while (true) read(input)
                }
                else -> return
            }
        }
        send(out, AdbWire.CMD_CNXN, AdbWire.VERSION, AdbWire.MAX_PAYLOAD, BANNER.toByteArray())

        var nextLocal = 1
        while (true) {
            val p = read(input)
            if (p.command != AdbWire.CMD_OPEN) continue // OKAY/CLSE of finished streams
            val destination = p.payload.toString(Charsets.UTF_8).trimEnd('\u0000')
            val remote = p.arg0
            val local = nextLocal++
            val command = destination.removePrefix("exec:").removePrefix("shell:")
            send(out, AdbWire.CMD_OKAY, local, remote)
            val output = runCatching { shell(command) }.getOrElse { "/system/bin/sh: ${it.javaClass.simpleName}: ${it.message}\n" }
            for (chunk in output.toByteArray().asList().chunked(AdbWire.MAX_PAYLOAD)) {
                send(out, AdbWire.CMD_WRTE, local, remote, chunk.toByteArray())
                // adbd sends the next chunk only once the client acknowledged this one.
                while (true) { val ack = read(input); if (ack.command == AdbWire.CMD_OKAY && ack.arg1 == local) break }
            }
            send(out, AdbWire.CMD_CLSE, local, remote)
        }
    }

    private fun newToken() = ByteArray(TOKEN_BYTES).also(random::nextBytes)

    private fun verifies(key: PublicKey, token: ByteArray, signature: ByteArray): Boolean = runCatching {
        Signature.getInstance("NONEwithRSA").run {
            initVerify(key)
            update(AdbKeyEncoding.signableFor(token))
            verify(signature)
        }
    }.getOrDefault(false)

    /** The key in an `AUTH RSAPUBLICKEY` payload (adbd's RSAPublicKey struct, base64, then a label). */
    private fun publicKeyOf(payload: ByteArray): PublicKey {
        val text = String(payload, Charsets.US_ASCII).trimEnd('\u0000')
        val struct = ByteBuffer.wrap(Base64.getDecoder().decode(text.substringBefore(' '))).order(ByteOrder.LITTLE_ENDIAN)
        check(struct.int == AdbKeyEncoding.MODULUS_WORDS)
        struct.int // n0inv
        val modulusLe = ByteArray(AdbKeyEncoding.MODULUS_BYTES).also { struct.get(it) }
        struct.position(struct.position() + AdbKeyEncoding.MODULUS_BYTES) // rr
        val exponent = struct.int
        return KeyFactory.getInstance("RSA").generatePublic(
            RSAPublicKeySpec(BigInteger(1, modulusLe.reversedArray()), BigInteger.valueOf(exponent.toLong())),
        )
    }

    // ---- the shell (/system/bin/sh -c) ---------------------------------------------------------

    private class Result(val out: String, val status: Int)

    /** Runs one command line as `sh -c` would and gives what it printed (stdout and stderr). */
    fun shell(line: String): String {
        commands += line
        if (line.contains("app_process")) return launch(line)
        val out = StringBuilder()
        var last = 0
        var skip = false
        for ((list, op) in lists(words(line))) {
            if (!skip) {
                val r = pipeline(list)
                out.append(r.out)
                last = r.status
            }
            skip = (op == "&&" && last != 0) || (op == "||" && last == 0)
        }
        return out.toString()
    }

    /**
     * The helper's launch line (ShellCommand.launchHelper): `CLASSPATH=… setsid app_process … > log &`,
     * then a loop that waits for the helper's service or the ready line in its log. The start goes to
     * [appProcess]; the loop is answered from what the head unit then shows.
     */
    private fun launch(line: String): String {
        val argv = words(line.substringBefore(" > ")).map { it.word }
        val log = words(line.substringAfter(" > ")).first().word
        val at = argv.indexOfFirst { it.endsWith("app_process") }
        val start = appProcess
        if (start == null) {
            appendFile(log, "/system/bin/sh: app_process: inaccessible or not found\n")
        } else {
            runCatching { start(argv.drop(at + 1), log) }.onFailure { appendFile(log, "$it\n") }
        }
        val service = argv.getOrNull(argv.indexOf("--service") + 1)
        return when {
            service != null && ShadowServiceManagerStub.registered(service) -> "HELPER_UP_SERVICE\n"
            readFile(log)?.contains("landarex helper ready") == true -> "HELPER_UP_LOG\n"
            else -> "HELPER_NOT_UP\n"
        }
    }

    private class Word(val word: String, val quoted: Boolean)

    /** Shell words: single and double quotes, backslashes, and the operators ; && || | &. */
    private fun words(line: String): List<Word> {
        val out = ArrayList<Word>()
        val cur = StringBuilder()
        var has = false
        var quoted = false
        var i = 0
        fun flush() { if (has) out += Word(cur.toString(), quoted); cur.clear(); has = false; quoted = false }
        while (i < line.length) {
            val c = line[i]
            when {
                c == '\'' -> { val end = line.indexOf('\'', i + 1); cur.append(line, i + 1, end); has = true; quoted = true; i = end }
                c == '"' -> { val end = line.indexOf('"', i + 1); cur.append(line, i + 1, end); has = true; quoted = true; i = end }
                c == '\\' && i + 1 < line.length -> { cur.append(line[i + 1]); has = true; i++ }
                c.isWhitespace() -> flush()
                c == ';' -> { flush(); out += Word(";", false) }
                c == '&' || c == '|' -> {
                    if (c == '&' && cur.endsWith(">")) { cur.append(c); has = true } else {
                        flush()
                        val two = i + 1 < line.length && line[i + 1] == c
                        out += Word(if (two) "$c$c" else "$c", false)
                        if (two) i++
                    }
                }
                else -> { cur.append(c); has = true }
            }
            i++
        }
        flush()
        return out
    }

    /** Splits words into the and-or lists of a command line, each with the operator after it. */
    private fun lists(words: List<Word>): List<Pair<List<Word>, String>> {
        val out = ArrayList<Pair<List<Word>, String>>()
        var cur = ArrayList<Word>()
        for (w in words) {
            if (!w.quoted && w.word in setOf(";", "&&", "||", "&")) {
                if (cur.isNotEmpty()) out += cur to w.word
                cur = ArrayList()
            } else cur += w
        }
        if (cur.isNotEmpty()) out += cur to ";"
        return out
    }

    private fun pipeline(words: List<Word>): Result {
        var input = ""
        var result = Result("", 0)
        val stages = ArrayList<ArrayList<String>>().apply { add(ArrayList()) }
        for (w in words) if (!w.quoted && w.word == "|") stages += ArrayList<String>() else stages.last() += w.word
        for (stage in stages) {
            // Redirections: 2>&1 joins stderr (all output is one stream here); 2>/dev/null and
            // >/dev/null drop it; < /dev/null feeds nothing.
            var drop = false
            val argv = ArrayList<String>()
            var i = 0
            while (i < stage.size) {
                val a = stage[i]
                when {
                    a == "2>&1" -> Unit
                    a == "<" || a == ">" || a == "2>" -> { if (a != "<" && stage.getOrNull(i + 1) == "/dev/null") drop = true; i++ }
                    a.startsWith("2>") || a.startsWith(">") -> if (a.endsWith("/dev/null")) drop = true
                    else -> argv += a
                }
                i++
            }
            result = run(argv, input)
            input = result.out
            if (drop) result = Result("", result.status)
        }
        return result
    }

    private fun ok(out: String = "") = Result(out, 0)

    private fun run(argv: List<String>, input: String): Result {
        if (argv.isEmpty()) return ok()
        val args = argv.drop(1)
        return when (argv[0].substringAfterLast('/')) {
            "echo" -> ok(args.joinToString(" ") + "\n")
            "true", "sleep" -> ok()
            "id" -> ok("uid=2000(shell) gid=2000(shell) groups=2000(shell)\n")
            "grep" -> {
                val quiet = "-q" in args
                val pattern = args.first { !it.startsWith("-") }
                val file = args.filter { !it.startsWith("-") }.getOrNull(1)
                val text = if (file != null) readFile(file) ?: return Result("grep: $file: No such file or directory\n", 2) else input
                val hits = text.lines().filter { it.contains(pattern) }
                Result(if (quiet) "" else hits.joinToString("") { "$it\n" }, if (hits.isEmpty()) 1 else 0)
            }
            "cat" -> args.fold(ok()) { acc, f -> Result(acc.out + (readFile(f) ?: "cat: $f: No such file or directory\n"), if (readFile(f) == null) 1 else acc.status) }
            "getprop" -> if (args.isEmpty()) ok(properties.toSortedMap().entries.joinToString("") { "[${it.key}]: [${it.value}]\n" })
                else ok((properties[args[0]] ?: args.getOrNull(1).orEmpty()) + "\n")
            "setprop" -> if (args.size != 2) Result("usage: setprop NAME VALUE\n", 1) else { properties[args[0]] = args[1]; ok() }
            "settings" -> settingsCommand(args)
            "pm" -> pm(args)
            "appops" -> appops(args)
            "dumpsys" -> if (args.take(2) == listOf("deviceidle", "whitelist")) deviceIdle(args.drop(2)) else ok()
            "cmd" -> when (args.getOrNull(0)) {
                "notification" -> when (args.getOrNull(1)) {
                    "allow_listener" -> { notificationListeners += args[2]; ok() }
                    "disallow_listener" -> { notificationListeners -= args[2]; ok() }
                    else -> Result("Unknown command: ${args.getOrNull(1)}\n", 255)
                }
                "package" -> pm(args.drop(1))
                else -> Result("cmd: Can't find service: ${args.getOrNull(0)}\n", 20)
            }
            "pidof" -> processes.filterValues { it.name == args.firstOrNull() }.keys.sorted()
                .let { if (it.isEmpty()) Result("", 1) else ok(it.joinToString(" ") + "\n") }
            "kill" -> {
                val out = StringBuilder()
                var status = 0
                for (pid in args.filter { !it.startsWith("-") }) {
                    val p = pid.toIntOrNull()?.let { processes.remove(it) }
                    if (p == null) { out.append("/system/bin/sh: kill: $pid: No such process\n"); status = 1 } else p.stop()
                }
                Result(out.toString(), status)
            }
            "service" -> service(args)
            "am" -> if (args.firstOrNull() == "get-config") ok(amConfig()) else Result("Error: unknown command '${args.firstOrNull()}'\n", 255)
            else -> Result("/system/bin/sh: ${argv[0]}: inaccessible or not found\n", 127)
        }
    }

    /** The live configuration's locale (it follows persist.sys.locale only at boot). */
    @Volatile var configLocale: String = properties.getValue("persist.sys.locale")

    /** `am get-config`: the configuration in resource-qualifier form, then the ABIs. */
    private fun amConfig(): String {
        val qualifier = configLocale.split('-').let { if (it.size > 1) "${it[0]}-r${it[1]}" else it[0] }
        return "config: mcc0-mnc0-$qualifier-ldltr-sw720dp-w1920dp-h720dp-160dpi-xlrg-long-notround-lowdr-nowidecg-land-car-notnight-mdpi-finger-keysexposed-nokeys-navhidden-nonav-v35\n" +
            "abi: arm64-v8a,armeabi-v7a,armeabi\n"
    }

    private fun settingsCommand(args: List<String>): Result {
        val verb = args.getOrNull(0)
        val ns = settings[args.getOrNull(1)] ?: return Result("Invalid namespace '${args.getOrNull(1)}'\n", 255)
        val key = args.getOrNull(2)
        return when (verb) {
            "get" -> ok((ns[key] ?: "null") + "\n")
            "put" -> { ns[key!!] = args.getOrElse(3) { "" }; ok() }
            "delete" -> ok("Deleted ${if (ns.remove(key) != null) 1 else 0} rows\n")
            "list" -> ok(ns.toSortedMap().entries.joinToString("") { "${it.key}=${it.value}\n" })
            else -> Result("Invalid command: $verb\n", 255)
        }
    }

    private fun pm(all: List<String>): Result {
        // `--user N` may stand anywhere after the verb.
        val args = all.toMutableList().apply { indexOf("--user").takeIf { it >= 0 }?.let { removeAt(it); removeAt(it) } }
        fun unknown(p: String, verb: String) =
            Result("Exception occurred while executing '$verb':\njava.lang.IllegalArgumentException: Unknown package: $p\n", 255)
        return when (args.getOrNull(0)) {
            "grant", "revoke" -> {
                val pkg = args[1]
                if (!packages.containsKey(pkg)) unknown(pkg, args[0])
                else { if (args[0] == "grant") grants += "$pkg ${args[2]}" else grants -= "$pkg ${args[2]}"; ok() }
            }
            "list" -> if (args.getOrNull(1) == "packages") {
                val filter = args.drop(2).firstOrNull { !it.startsWith("-") }
                val withPath = "-f" in args
                ok(packages.keys.sorted().filter { filter == null || it.contains(filter) }
                    .joinToString("") { if (withPath) "package:${packages[it]}=$it\n" else "package:$it\n" })
            } else Result("Error: unknown list type '${args.getOrNull(1)}'\n", 255)
            "path" -> packages[args[1]]?.let { ok("package:$it\n") } ?: Result("", 1)
            else -> Result("Unknown command: ${args.getOrNull(0)}\n", 255)
        }
    }

    private fun appops(args: List<String>): Result {
        val pkg = args.getOrNull(1) ?: return Result("Error: no package specified\n", 255)
        if (!packages.containsKey(pkg)) return Result("Error: Unknown package: $pkg\n", 255)
        return when (args[0]) {
            "set" -> { appOps["$pkg ${args[2]}"] = args[3]; ok() }
            "get" -> ok("${args[2]}: ${appOps["$pkg ${args[2]}"] ?: "default"}\n")
            else -> Result("Unknown command: ${args[0]}\n", 255)
        }
    }

    private fun deviceIdle(args: List<String>): Result {
        if (args.isEmpty()) return ok(deviceIdleWhitelist.sorted().joinToString("") { "user,$it,10000\n" })
        val out = StringBuilder()
        for (a in args) {
            val pkg = a.drop(1)
            when (a.first()) {
                '+' -> if (packages.containsKey(pkg)) { deviceIdleWhitelist += pkg; out.append("Added: $pkg\n") } else out.append("Unknown package: $pkg\n")
                '-' -> { deviceIdleWhitelist -= pkg; out.append("Removed: $pkg\n") }
            }
        }
        return ok(out.toString())
    }

    /** `service check NAME` and `service call NAME CODE i32 N …`, against the service manager. */
    private fun service(args: List<String>): Result {
        val name = args.getOrNull(1)
        return when (args.getOrNull(0)) {
            "check" -> ok("Service $name: ${if (name != null && ShadowServiceManagerStub.registered(name)) "found" else "not found"}\n")
            "list" -> ok(ShadowServiceManagerStub.names().mapIndexed { i, n -> "$i\t$n: []\n" }.joinToString(""))
            "call" -> {
                val binder: IBinder = ShadowServiceManagerStub.lookUp(name!!) ?: return ok("service: Service $name does not exist\n")
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(binder.interfaceDescriptor ?: "")
                    var i = 3
                    while (i + 1 < args.size) {
                        when (args[i]) { "i32" -> data.writeInt(args[i + 1].toInt()); "s16" -> data.writeString(args[i + 1]) }
                        i += 2
                    }
                    binder.transact(args[2].toInt(), data, reply, 0)
                    reply.setDataPosition(0)
                    val words = ArrayList<Int>()
                    while (reply.dataAvail() >= 4) words += reply.readInt()
                    ok(parcelText(words))
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }
            else -> Result("service: Unknown command ${args.getOrNull(0)}\n", 255)
        }
    }

    /** How `service call` prints a reply: `Result: Parcel(00000000 0000000a   '........')`, 4 words a line. */
    private fun parcelText(words: List<Int>): String {
        val lines = words.chunked(4).mapIndexed { i, row ->
            val hex = row.joinToString(" ") { "%08x".format(it) }.padEnd(35)
            val ascii = "'" + ".".repeat(row.size * 4) + "'"
            if (words.size <= 4) "$hex $ascii" else "0x%08x: $hex $ascii".format(i * 16)
        }
        return "Result: Parcel(" + lines.joinToString("\n  ") + ")\n"
    }

    companion object {
        /** The setting (ServerUrls) that gives AdbClient the daemon's port. */
        const val SETTING = "adb-port"
        /** The setting (ServerUrls) that gives the helper's commands (core/helper/BoundedCommand) their /system/bin. */
        const val SYSTEM_BIN_SETTING = "system-bin"
        private val PROGRAMS = listOf("getprop", "setprop", "settings", "pm", "am", "appops", "cmd", "dumpsys", "service")
        private const val TOKEN_BYTES = 20
        private const val BANNER = "device::ro.product.name=headunit;ro.product.model=stand-in;ro.product.device=headunit;features=shell_v2,cmd\u0000"
    }
}
