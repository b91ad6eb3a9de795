package dev.landarex.core.translate

/**
 * One Activity the MAIN/LAUNCHER intent resolves to, together with its verdict.
 *
 * [render] gives the display form: `{package}/{activity}` with the package prefix folded off
 * the activity, then the verdict word in parentheses.
 */
data class HomeCandidate(val activity: HomeActivity, val verdict: HomeVerdict) {
    fun render(): String {
        val pkg = activity.packageName
        // Only a name starting with "$pkg." is shortened, and the dot is kept: package
        // "com.example" with activity "com.example.Main" renders as "com.example/.Main (word)".
        val act = activity.activityName.let { n ->
            if (n.startsWith("$pkg.")) n.substring(pkg.length) else n
        }
        return "$pkg/$act (${verdict.word})"
    }
}
