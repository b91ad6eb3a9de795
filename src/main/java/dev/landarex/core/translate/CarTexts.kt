/*
 * Builds argument lists for `pm` and `cmd` queries about packages, APK paths and the home
 * launcher, and parses their text output into package names, paths and home activities; running
 * the commands is left to the caller, since each command function only returns the argument list.
 * Target selection merges listed packages with ALWAYS and a caller-supplied set, drops the app's
 * own package and leaves remaining decisions to TargetPolicy. String resources become
 * tab-separated lines through escape, which unescape reverses, and Builder gathers those lines
 * without duplicates until a byte limit is reached.
 */
package dev.landarex.core.translate

import dev.landarex.core.helper.HelperCommands

/**
 * Shell commands and parsers used to find the car's packages, their APKs and the home launcher,
 * plus the tab-separated text table built from their string resources.
 */
object CarTexts {
    const val FILE_NAME = "car-texts.tsv"
    /**
     * Default limit for Builder: 64 × 1024 × 1024 = 67,108,864 bytes of UTF-8 output.
     */
    const val MAX_FILE_BYTES = 64L * 1024 * 1024

    const val MAX_TABLE_BYTES = 64L * 1024 * 1024

    const val NOTE = "car-texts"

    /** Packages that are always a target, except for the app itself. */
    val ALWAYS: Set<String> =
        setOf(
            "com.android.systemui",
        )

    fun listPackages(): List<String> = listOf(PM, "list", "packages", "com.byd")

    /**
     * Only lines starting with `package:` count; the prefix is stripped, invalid names are
     * dropped, and the first-seen order is kept, so "package:a.b\npackage:a.b" yields [a.b].
     */
    fun packagesIn(output: String): List<String> =
        output.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith(PACKAGE_PREFIX) }
            .map { it.removePrefix(PACKAGE_PREFIX).trim() }
            .filter { HelperCommands.isPackageName(it) }
            .distinct()
            .toList()

    fun listSystemPackages(): List<String> = listOf(PM, "list", "packages", "-s")

    fun pathOf(packageName: String): List<String> {
        // An invalid name throws IllegalArgumentException here, so it never becomes a command
        // argument.
        require(HelperCommands.isPackageName(packageName)) { "not a package name" }
        return listOf(PM, "path", packageName)
    }

    fun resolveHome(): List<String> =
        listOf(
            CMD,
            "package",
            "resolve-activity",
            "--brief",
            "-a",
            HOME_ACTION,
            "-c",
            HOME_CATEGORY,
        )

    /**
     * The package of the last non-empty line of [resolveHome] output when it is a component, or
     * null when it is not, names `android` or is not a valid package name.
     */
    fun homeIn(output: String): String? {
        // Only the last non-empty line is read. For "com.foo/.Main" the slash is at index 7,
        // giving "com.foo"; a line without a slash, or one starting with it, gives null.
        val line = output.lineSequence().map { it.trim() }.lastOrNull { it.isNotEmpty() } ?: return null
        val slash = line.indexOf('/')
        if (slash <= 0) return null
        val pkg = line.substring(0, slash)
        return if (pkg == "android" || !HelperCommands.isPackageName(pkg)) null else pkg
    }

    /**
     * The resolved home package; when the resolver answered with a chooser, the single launcher
     * picked from [homes], if there is one.
     */
    fun homeOf(
        resolved: String,
        ownPackage: String,
        homes: () -> List<HomeActivity>,
    ): String? {
        // A direct component wins; the homes lambda runs only when the output looks like a
        // chooser, so the list query is skipped otherwise.
        homeIn(resolved)?.let { return it }
        if (!isChooserIn(resolved)) {
            return null
        }
        // Any resolution other than Resolved, including none, yields null.
        return (HomePackage.oneLauncher(homes(), ownPackage, null) as? HomeResolution.Resolved)?.packageName
    }

    fun isChooserIn(output: String): Boolean {
        val last = output.lineSequence().map { it.trim() }.lastOrNull { it.isNotEmpty() } ?: return false
        val slash = last.indexOf('/')
        // The candidate is built with the third argument true, the same flag homesIn sets for
        // packages in systemPackages.
        return slash > 0 &&
            HomePackage
                .isChooser(
                    HomeActivity(last.substring(0, slash), last.substring(slash + 1), true),
                )
    }

    fun homesIn(
        output: String,
        systemPackages: Set<String>,
    ): List<HomeActivity> =
        output.lineSequence()
            .map { it.trim() }
            .filter(HelperCommands::isComponent)
            .map(HelperCommands::fullComponent)
            .map { c ->
                val pkg = c.substringBefore('/')
                // The package is the text before the first slash of the expanded component, and
                // the system flag comes from systemPackages; distinct only removes identical
                // triples.
                HomeActivity(pkg, c.substringAfter('/'), pkg in systemPackages)
            }
            .distinct()
            .toList()

    fun listHomes(): List<String> =
        listOf(
            CMD,
            "package",
            "query-activities",
            "--brief",
            "-a",
            HOME_ACTION,
            "-c",
            HOME_CATEGORY,
        )

    const val CMD = "/system/bin/cmd"
    const val PM = "/system/bin/pm"
    private const val PACKAGE_PREFIX = "package:"
    private const val HOME_ACTION = "android.intent.action.MAIN"
    private const val HOME_CATEGORY = "android.intent.category.HOME"

    fun targets(
        listed: List<String>,
        ownPackage: String,
        also: Set<String>,
        extra: String?,
    ): List<String> =
        (listed + ALWAYS + also)
            .distinct()
            .filter { isTarget(it, ownPackage, also, extra) }
            .sorted()

    fun isTarget(
        packageName: String,
        ownPackage: String,
        also: Set<String> = emptySet(),
        extra: String? = null,
    ): Boolean {
        // The own-package check comes first, so the app is excluded even if it is in ALWAYS or
        // also.
        if (packageName == ownPackage) return false
        if (packageName in ALWAYS) return true
        return when {
            // An entry of also counts only if it is in TargetPolicy.DEFAULTS, or if it equals
            // extra; extra that is missing from also falls through to TargetPolicy.isByd.
            packageName in also && packageName in TargetPolicy.DEFAULTS -> true
            extra != null && packageName == extra && packageName in also -> true
            else -> TargetPolicy.isByd(packageName)
        }
    }

    /** Absolute `.apk` paths from `pm path` output, without `..` or control characters. */
    fun apksIn(output: String): List<String> =
        output.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith(PACKAGE_PREFIX) }
            .map { it.removePrefix(PACKAGE_PREFIX).trim() }
            .filter {
                // `..` is rejected anywhere in the path, so even "/a/b..c.apk" is dropped.
                it.startsWith("/") && it.endsWith(".apk") && !it.contains("..") &&
                    it.none(Char::isISOControl)
            }
            .distinct()
            .toList()

    /**
     * Escaping the backslash itself lets unescape tell a literal backslash from an escape;
     * afterwards no field holds a raw tab or newline, so each record stays one line with three
     * columns.
     */
    fun escape(text: String): String =
        buildString(text.length) {
            for (c in text) {
                when (c) {
                    '\\' -> {
                        append("\\\\")
                    }

                    '\t' -> {
                        append("\\t")
                    }

                    '\n' -> {
                        append("\\n")
                    }

                    '\r' -> {
                        append("\\r")
                    }

                    else -> {
                        append(
                            c,
                        )
                    }
                }
            }
        }

    fun unescape(field: String): String =
        buildString(field.length) {
            var i = 0
            while (i < field.length) {
                val c = field[i]
                // A backslash at the very end has no partner and is copied as is by the else
                // branch.
                if (c == '\\' && i + 1 < field.length) {
                    when (field[i + 1]) {
                        'n' -> append('\n')
                        't' -> append('\t')
                        'r' -> append('\r')
                        '\\' -> append('\\')
                        // Unknown escape: keep the backslash and the next char as they are.
                        else -> {
                            append(c)
                            append(field[i + 1])
                        }
                    }
                    i += 2
                } else {
                    append(c)
                    i++
                }
            }
        }

    /**
     * Collects unique, escaped `package<TAB>name<TAB>text` lines up to [maxBytes] of UTF-8 output.
     */
    class Builder(
        private val maxBytes: Long = MAX_FILE_BYTES,
    ) {
        /**
         * A LinkedHashSet keeps insertion order and also removes duplicates across separate add
         * calls.
         */
        private val lines = LinkedHashSet<String>()
        private val packages = LinkedHashSet<String>()
        /**
         * Counts UTF-8 bytes plus one newline per line, matching the length of bytes().
         */
        private var bytes = 0L
        var truncated = false
            private set

        fun add(
            packageName: String,
            texts: List<ResourceTable.Text>,
        ): Int {
            var kept = 0
            for (text in texts) {
                // Empty texts and already-seen lines are skipped without touching the byte count.
                if (text.text.isEmpty()) continue
                val line = "${escape(packageName)}\t${escape(text.resName)}\t${escape(text.text)}"
                if (line in lines) continue
                // The +1 is the newline bytes() appends; "p\tn\tx" is 5 bytes and counts as 6.
                val size = line.toByteArray().size + 1L
                if (bytes + size > maxBytes) {
                    truncated = true
                    // Only this call stops; a later add may still store lines small enough to fit,
                    // while truncated stays true.
                    break
                }
                lines.add(line)
                bytes += size
                kept++
            }
            // A package is counted only when this call stored at least one new line for it.
            if (kept > 0) packages.add(packageName)
            return kept
        }

        fun lines(): List<String> = lines.toList()

        val packageCount: Int get() = packages.size
        val lineCount: Int get() = lines.size
        val byteCount: Long get() = bytes

        /**
         * Every line, including the last, ends with `\n`, so the array length equals byteCount.
         */
        fun bytes(): ByteArray = (lines.joinToString("") { "$it\n" }).toByteArray()
    }
}
