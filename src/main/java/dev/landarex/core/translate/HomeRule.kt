package dev.landarex.core.translate

/**
 * Decides which board-drawn lines the home screen keeps English, judged by
 * which package a node belongs to and by the label's name.
 */
class HomeRule(
    val homePackage: String,
    private val systemPackages: Set<String>,
    private val thirdPartyNames: Set<String>,
) {
    /**
     * The reason this line stays English, or null when it is covered.
     *
     * A null or blank package is taken as the home's own.
     */
    fun leftEnglish(text: String, pkg: String?): HomeLeft? {
        // A blank package counts the same as null, so such a node is judged as the home's own.
        val owner = pkg?.takeIf { it.isNotBlank() } ?: homePackage
        // The package is checked before the name, so a node outside the board's own reports
        // THIRD_PARTY_NODE even when its name is also listed.
        if (!ownsNode(owner)) return HomeLeft.THIRD_PARTY_NODE
        if (HomeNames.key(text) in thirdPartyNames) return HomeLeft.THIRD_PARTY_NAME
        return null
    }

    /** The board's own nodes: its launcher, a BYD app, or a system package. */
    fun ownsNode(packageName: String): Boolean =
        packageName == homePackage || TargetPolicy.isByd(packageName) || packageName in systemPackages

    /** How many names this pass will keep English. */
    val thirdPartyNameCount: Int get() = thirdPartyNames.size
}
