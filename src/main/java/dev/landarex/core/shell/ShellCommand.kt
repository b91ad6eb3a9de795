package dev.landarex.core.shell

/**
 * The shell command lines the app sends over ADB (`exec:` service, run by `/system/bin/sh -c`).
 * Every argument that comes from outside is single-quoted, so it reaches the command as one word.
 */
object ShellCommand {

    /** The line the launch prints when the helper's service is registered. */
    const val HELPER_UP_SERVICE = "HELPER_UP_SERVICE"

    /** The line the launch prints when the helper's log says it is up. */
    const val HELPER_UP_LOG = "HELPER_UP_LOG"

    /** The line the launch prints when neither sign came within [LAUNCH_WAIT_TENTHS]. */
    const val HELPER_NOT_UP = "HELPER_NOT_UP"

    /** What the helper writes to its log once its binder is up. */
    const val HELPER_READY_LINE = "landarex helper ready"

    /** How long the launch looks for a sign of the helper, in tenths of a second. */
    const val LAUNCH_WAIT_TENTHS = 50

    /** [word] as one single-quoted shell word. */
    fun quote(word: String): String = "'" + word.replace("'", "'\\''") + "'"

    /** Puts [packageName] on the device-idle whitelist (battery optimisation exemption). */
    fun deviceIdleWhitelistAdd(packageName: String): String =
        "dumpsys deviceidle whitelist +${quote(packageName)}"

    /** Lets the notification listener [component] (`pkg/cls`) in. */
    fun allowNotificationListener(component: String): String =
        "cmd notification allow_listener ${quote(component)}"

    /** Takes the notification listener [component] (`pkg/cls`) out. */
    fun disallowNotificationListener(component: String): String =
        "cmd notification disallow_listener ${quote(component)}"

    /** Reads one system property; an unset one prints an empty line. */
    fun getProperty(name: String): String = "getprop ${quote(name)}"

    /** The pids of the processes named exactly [processName], on one line; nothing when there are none. */
    fun pidOfExactName(processName: String): String = "pidof ${quote(processName)}"

    /** Kills [pids] outright. */
    fun killPids(pids: List<Int>): String {
        require(pids.isNotEmpty()) { "no pids to kill" }
        return "kill -9 " + pids.joinToString(" ")
    }

    /**
     * Starts the privileged helper with `app_process` from [apkPath], detached from the shell and
     * logging to [logPath], then waits up to [LAUNCH_WAIT_TENTHS] tenths of a second for a sign
     * that it is up: its service [serviceName] registered ([HELPER_UP_SERVICE]) or
     * [HELPER_READY_LINE] in its log ([HELPER_UP_LOG]); otherwise it prints [HELPER_NOT_UP].
     *
     * [mainClass] gets the rest as `--name value` pairs: the service name, the app's [uid] (the
     * only caller it serves), the [token] it announces its binder with, its [lockPath], and the
     * [appPackage], [receiverClass] and [broadcastAction] of the announcement, and the
     * [buildIdentity] it reports.
     */
    fun launchHelper(
        apkPath: String,
        mainClass: String,
        processName: String,
        serviceName: String,
        logPath: String,
        uid: Int,
        token: String,
        lockPath: String,
        appPackage: String,
        receiverClass: String,
        broadcastAction: String,
        buildIdentity: String,
    ): String {
        val log = quote(logPath)
        val service = quote(serviceName)
        val start = listOf(
            "CLASSPATH=${quote(apkPath)}",
            "setsid",
            "/system/bin/app_process",
            "/system/bin",
            "--nice-name=${quote(processName)}",
            quote(mainClass),
            "--service", service,
            "--uid", uid.toString(),
            "--token", quote(token),
            "--lock", quote(lockPath),
            "--package", quote(appPackage),
            "--receiver", quote(receiverClass),
            "--action", quote(broadcastAction),
            "--build", quote(buildIdentity),
        ).joinToString(" ")
        return buildString {
            append("$start > $log 2>&1 < /dev/null & ")
            append("i=0; while [ \$i -lt $LAUNCH_WAIT_TENTHS ]; do ")
            append("if service check $service 2>/dev/null | grep -q ': found'; then echo $HELPER_UP_SERVICE; exit 0; fi; ")
            append("if grep -q ${quote(HELPER_READY_LINE)} $log 2>/dev/null; then echo $HELPER_UP_LOG; exit 0; fi; ")
            append("sleep 0.1; i=\$((i+1)); done; echo $HELPER_NOT_UP")
        }
    }
}
