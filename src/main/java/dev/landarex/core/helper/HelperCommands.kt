package dev.landarex.core.helper

import dev.landarex.core.adbkeep.AdbPersistPort

/**
 * The argument vectors for the helper's privileged commands, and the
 * validation each argument gets before it is put into one.
 *
 * Every validation failure is an IllegalArgumentException.
 */
object HelperCommands {
    /** `cmd`, for resolving a package's launcher activity. */
    const val CMD = "/system/bin/cmd"

    /** `am`, for starting activities and reading the configuration. */
    const val AM = "/system/bin/am"

    /** `appops`, for reading and setting app-op modes. */
    const val APPOPS = "/system/bin/appops"

    /** `pm`, for the secure-settings grant. */
    const val PM = "/system/bin/pm"

    /** `settings`, for the global, secure and system tables. */
    const val SETTINGS = "/system/bin/settings"

    /** `setprop`, for the persistent ADB port and locale properties. */
    const val SETPROP = "/system/bin/setprop"

    /** `getprop`, for reading properties back and listing the whole table. */
    const val GETPROP = "/system/bin/getprop"

    /** `dumpsys`, for the window table. */
    const val DUMPSYS = "/system/bin/dumpsys"

    /** The app-op mode a grant has to read back as. */
    const val APP_OP_ALLOW = "allow"

    /** The display id of the centre screen. */
    private const val CENTRE_SCREEN = 0

    /** The fullscreen windowing mode. */
    private const val FULLSCREEN = 1

    /** Reading one property's value back. */
    fun getProp(name: String): List<String> = listOf(GETPROP, propName(name))

    /** The whole property table, `[name]: [value]` per line. */
    fun getPropAll(): List<String> = listOf(GETPROP)

    /** `am get-config`. */
    fun amGetConfig(): List<String> = listOf(AM, "get-config")

    /**
     * An `am start` of [component] on [display], in [windowingMode] and, when
     * given, as [activityType].
     */
    fun amStart(component: String, display: Int, windowingMode: Int, activityType: Int?): List<String> {
        // These checks mirror isStartable. Both must change together, or isDashboardDisplay would
        // approve starts that this method refuses.
        require(display >= 0) { "not a display id" }
        require(windowingMode in WINDOWING_MODES) { "not a windowing mode" }
        require(activityType == null || activityType in ACTIVITY_TYPES) { "not an activity type" }
        // All options come before "-n", so the component is always the last argument.
        return buildList {
            add(AM)
            add("start")
            add("--windowingMode")
            add(windowingMode.toString())
            if (activityType != null) {
                add("--activityType")
                add(activityType.toString())
            }
            add("--display")
            add(display.toString())
            add("-n")
            // This is qualified because the parameter has the same name. The call is the private
            // validator, which throws on a malformed component.
            add(this@HelperCommands.component(component))
        }
    }

    /**
     * The mode `appops get` reports for `op`, lower-cased, or `null` when the
     * op is not listed at all.
     */
    fun appOpMode(output: String, op: String): String? {
        // Lines look like `OP_X: allow; time=+1m ago`.
        val line = output.lineSequence()
            .map(String::trim)
            .firstOrNull { it.startsWith("$op:") }
            ?: return null
        // The prefix match guarantees a colon, so the fallback never applies. "OP_X: allow;
        // time=+1m ago" gives "allow". "OP_X:" gives an empty mode, which becomes null.
        return line.substringAfter(':', line)
            .substringBefore(';')
            .trim()
            .substringBefore(' ')
            .lowercase()
            .ifEmpty { null }
    }

    /** `appops get` — one op's reported mode. */
    fun appOpsGet(packageName: String, op: String): List<String> =
        listOf(APPOPS, "get", packageName(packageName), appOp(op))

    /**
     * Judges a grant by its read-backs: an op that was read but is not
     * `allow` is reported first, then an op whose read failed; otherwise the
     * grant is done.
     */
    fun appOpsReadBack(reads: List<Pair<String, CommandResult>>): PrivilegedOutcome {
        // With no reads, the checks below would fall through to Done and confirm nothing.
        require(reads.isNotEmpty()) { "a grant reads back at least one op" }
        // A mode is null when its read failed or when the op is not listed in the output.
        val modes = reads.map { (op, result) ->
            Triple(op, result, result.takeIf { it.succeeded }?.let { appOpMode(it.output, op) })
        }
        (modes.firstOrNull { (_, result, mode) -> result.succeeded && mode != "allow" })
            ?.let { (op, result, mode) ->
                return PrivilegedOutcome.NotReadBack("app-op $op", "allow", mode ?: result.firstLine)
            }
        (modes.firstOrNull { (_, result, _) -> !result.succeeded })
            ?.let { (_, result, _) ->
                return PrivilegedOutcome.GrantedNotConfirmed(
                    reads.joinToString(", ") { it.first },
                    result.commandLine,
                )
            }
        // Every read succeeded and read "allow" by this point, e.g. "OP_A: allow; OP_B: allow".
        return PrivilegedOutcome.Done(modes.joinToString("; ") { (op, _, mode) -> "$op: $mode" })
    }

    /** `appops set <pkg> <op> <mode>`. */
    fun appOpsSet(packageName: String, op: String, mode: String): List<String> {
        require(mode in APP_OP_MODES) { "not an app-op mode" }
        return listOf(APPOPS, "set", packageName(packageName), appOp(op), mode)
    }

    /**
     * Split a colon-separated setting value, dropping blank entries. A blank
     * value and the unset spelling both mean an empty list.
     */
    fun colonList(value: String?): List<String> =
        value?.trim()
            ?.takeUnless { it.isEmpty() || it == UNSET }
            ?.split(':')
            ?.map(String::trim)
            ?.filter(String::isNotEmpty)
            ?: emptyList()

    /**
     * The component the dashboard screen runs as, built here so its shape is
     * checked by the same pattern that checks everything else.
     */
    fun dashboardActivityComponent(appPackage: String): String =
        component("${packageName(appPackage)}/dev.landarex.cluster.DashboardActivity")

    /**
     * Expands `pkg/.Cls` to `pkg/pkg.Cls`; any other form is returned as it
     * was given.
     */
    fun fullComponent(component: String): String {
        val slash = component.indexOf('/')
        // No slash, or a slash at index 0, means there is no package part to expand with.
        if (slash <= 0) return component
        val pkg = component.substring(0, slash)
        val cls = component.substring(slash + 1)
        // "com.a/.Main" becomes "com.a/com.a.Main". The input is not validated, so a malformed
        // component compares as given.
        return if (cls.startsWith(".")) "$pkg/$pkg$cls" else component
    }

    /** `pm grant <pkg> WRITE_SECURE_SETTINGS`. */
    fun grantWriteSecureSettings(packageName: String): List<String> =
        listOf(PM, "grant", packageName(packageName), WRITE_SECURE_SETTINGS)

    /**
     * True if the value is a component this helper is prepared to name.
     * [isPackageName] cannot serve here: a flattened component
     * ("<pkg>/<cls>") is not itself a package name.
     */
    fun isComponent(value: String): Boolean = COMPONENT.matches(value)

    /**
     * A display other than the centre screen on which a fullscreen window can
     * be started.
     */
    fun isDashboardDisplay(display: Int): Boolean =
        display != CENTRE_SCREEN && isStartable(display, FULLSCREEN, null)

    /**
     * At least two dot-separated segments are required, each starting with a letter. "com.a"
     * passes and "foo" does not.
     */
    fun isPackageName(value: String): Boolean = PACKAGE_NAME.matches(value)

    /**
     * Whether the display id, the windowing mode and, when given, the
     * activity type are all ones [amStart] accepts.
     */
    fun isStartable(display: Int, windowingMode: Int, activityType: Int?): Boolean =
        display >= 0 && windowingMode in WINDOWING_MODES &&
            (activityType == null || activityType in ACTIVITY_TYPES)

    /** The fixed `persist.adb.tcp.port` command. */
    fun persistAdbTcpPort(): List<String> =
        listOf(SETPROP, propName("persist.adb.tcp.port"), AdbPersistPort.VALUE)

    /**
     * What [argv] reads like, for a log. Empty arguments and arguments with
     * whitespace in them are shown in single quotes.
     */
    fun render(argv: List<String>): String =
        argv.mapIndexed { i, a ->
            // The program path is shown by name: `/system/bin/am` is `am` to anyone reading a log.
            val head = if (i == 0) a.substringAfterLast('/') else a
            // Quoting changes only the rendered text, never argv. For example, settings put global
            // k "" renders as "settings put global k ''".
            if (head.isEmpty() || head.any(Char::isWhitespace)) "'$head'" else head
        }.joinToString(" ")

    /**
     * `cmd package resolve-activity --brief -c <CATEGORY> <pkg>` — the
     * launcher activity the package actually declares.
     */
    fun resolveLauncherActivity(packageName: String): List<String> =
        listOf(CMD, "package", "resolve-activity", "--brief",
            "-c", LAUNCHER_CATEGORY, packageName(packageName))

    /**
     * The component the last line of a `resolve-activity --brief` read names,
     * or null where the command failed, the line is not a component, or the
     * component belongs to another package.
     */
    fun resolvedComponent(result: CommandResult, packageName: String): String? {
        // packageName is not validated here. A malformed one just never equals the component's
        // package part.
        if (!result.succeeded) return null
        val last = result.lastLine ?: return null
        // The prefix must equal packageName exactly, so a launcher activity declared under another
        // package gives null.
        return last.takeIf {
            COMPONENT.matches(it) && it.substringBefore('/') == packageName
        }
    }

    /**
     * Whether two component forms name the same activity: "pkg/.Cls" and
     * "pkg/pkg.Cls" are the same thing.
     */
    fun sameComponent(a: String, b: String): Boolean = fullComponent(a) == fullComponent(b)

    /** Set a property to a locale tag. */
    fun setProp(name: String, value: String): List<String> {
        // Despite the general name, only locale tags pass, e.g. "en" or "fr-CA". Any other value
        // is refused, including an empty one.
        require(LOCALE_TAG.matches(value)) { "not a locale tag" }
        return listOf(SETPROP, propName(name), value)
    }

    /**
     * A `settings get` value as an integer, or null where it is blank, the
     * unset spelling, or not a number.
     */
    fun settingInt(value: String?): Int? =
        value?.trim()
            ?.takeUnless { it.isEmpty() || it == UNSET }
            ?.toIntOrNull()

    /** `settings delete`. */
    fun settingsDelete(namespace: Namespace, key: String): List<String> =
        listOf(SETTINGS, "delete", namespace.word, settingKey(key))

    /** `settings get`. */
    fun settingsGet(namespace: Namespace, key: String): List<String> =
        listOf(SETTINGS, "get", namespace.word, settingKey(key))

    /** `settings list` — the whole namespace, one `key=value` per line. */
    fun settingsList(namespace: Namespace): List<String> =
        listOf(SETTINGS, "list", namespace.word)

    /**
     * Apart from the refused characters, the value is unrestricted and travels as one argv
     * element, so it may be empty or contain spaces.
     */
    fun settingsPut(namespace: Namespace, key: String, value: String): List<String> {
        // A NUL or a line break is refused in a setting value.
        require('\u0000' !in value && '\n' !in value && '\r' !in value) { "not an acceptable setting value" }
        return listOf(SETTINGS, "put", namespace.word, settingKey(key), value)
    }

    /** How the output of a start command reads. */
    enum class StartVerdict {
        /** The command succeeded and printed no error or exception line. */
        DISPATCHED,

        /** The output names freeform together with a refusal word. */
        WINDOWING_UNAVAILABLE,

        /** Anything else. */
        FAILED,
    }

    /**
     * The error-line check is case-sensitive per line. A zero exit that still prints an "Error..."
     * or "...Exception" line falls through to the freeform check.
     */
    fun startVerdict(result: CommandResult): StartVerdict {
        val output = result.output.lowercase()
        if (result.succeeded &&
            result.lines.none { it.startsWith("Error") || "Exception" in it }
        ) {
            return StartVerdict.DISPATCHED
        }
        // The words are required together, not freeform alone.
        if ("freeform" in output && FREEFORM_REFUSAL_WORDS.any { it in output }) {
            return StartVerdict.WINDOWING_UNAVAILABLE
        }
        return StartVerdict.FAILED
    }

    /** `dumpsys window windows` — the server's own view of what is on each display. */
    fun windowList(): List<String> = listOf(DUMPSYS, "window", "windows")

    /** [listed] without the entries that name [component], in either form. */
    fun withoutComponent(listed: List<String>, component: String): List<String> =
        listed.filterNot { sameComponent(it, component) }

    /** The settings tables, by the word `settings` takes for each. */
    enum class Namespace(val word: String) { GLOBAL("global"), SECURE("secure"), SYSTEM("system") }

    /**
     * Keys are 1 to 81 characters long: a lower-case letter, then lower-case letters, digits or
     * underscores.
     */
    private val SETTING_KEY = Regex("^[a-z][a-z0-9_]{0,80}$")
    private val PACKAGE_NAME = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$")
    /**
     * App-op names are 2 to 61 characters of upper-case letters and underscores, with no digits.
     */
    private val APP_OP = Regex("^[A-Z][A-Z_]{1,60}$")
    /**
     * A property name needs at least one dot, and its first segment cannot contain an underscore.
     */
    private val PROP_NAME = Regex("^[a-z][a-z0-9]*(\\.[a-z0-9_]+)+$")
    private val LOCALE_TAG = Regex("^[a-z]{2,3}(-[A-Za-z0-9]{2,8})?$")

    /** A flattened ComponentName: `pkg/.Cls` or `pkg/pkg.Cls`. */
    private val COMPONENT = Regex(
        "^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+/" +
            "\\.?[A-Za-z][A-Za-z0-9_\$]*(\\.[A-Za-z0-9_\$]+)*$",
    )
    /**
     * appOpsSet refuses any other mode string, including upper-case spellings.
     */
    private val APP_OP_MODES = setOf("allow", "ignore", "deny", "default")
    /**
     * FULLSCREEN must stay inside this range, or isDashboardDisplay is always false.
     */
    private val WINDOWING_MODES = 1..6
    private val ACTIVITY_TYPES = 1..5

    /** The permission [grantWriteSecureSettings] grants. */
    const val WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS"

    /** The spelling `settings get` uses for an unset value. */
    const val UNSET = "null"

    /**
     * Words whose presence, paired with the freeform marker, mark a start
     * refused for its windowing mode.
     */
    private val FREEFORM_REFUSAL_WORDS = listOf("support", "enabl", "disabl")

    /** The category [resolveLauncherActivity] resolves. */
    const val LAUNCHER_CATEGORY = "android.intent.category.LAUNCHER"

    /**
     * Each validator returns its argument unchanged so it can sit inline in an argv list. It
     * throws IllegalArgumentException before any argv is built.
     */
    private fun component(value: String) =
        value.also { require(COMPONENT.matches(it)) { "not an acceptable component name" } }

    private fun packageName(value: String) =
        value.also { require(PACKAGE_NAME.matches(it)) { "not an acceptable package name" } }

    private fun propName(value: String) =
        value.also { require(PROP_NAME.matches(it)) { "not an acceptable property name" } }

    private fun appOp(value: String) =
        value.also { require(APP_OP.matches(it)) { "not an acceptable app-op name" } }

    private fun settingKey(value: String) =
        value.also { require(SETTING_KEY.matches(it)) { "not an acceptable setting key" } }
}
