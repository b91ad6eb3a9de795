package dev.landarex.core.licence

/**
 * The product's optional features, each with its wire word.
 */
enum class LicenceFeature(val wire: String) {
    /**
     * ofWire matches these words exactly, so changing one changes what the wire accepts.
     */
    STANDARD("standard"),
    RUSSIAN("russian"),
    VOICE("voice"),
    CLUSTER("cluster"),
    MAP("map"),
    REMOTE("remote"),
    AI("ai"),
    SOUND("sound");

    /** Whether the feature shows on the car's cluster or head-up display. */
    val onClusterOrHud: Boolean get() = this == CLUSTER || this == MAP

    companion object {
        /** Every feature except AI and SOUND. */
        val ALL: Set<LicenceFeature> = entries.filterNot { it == AI || it == SOUND }.toSet()
        /** Every feature shown on the cluster or head-up display. */
        val CLUSTER_SIDE: Set<LicenceFeature> = entries.filter { it.onClusterOrHud }.toSet()

        /**
         * Case-sensitive; an unknown word gives null.
         */
        fun ofWire(word: String): LicenceFeature? = entries.firstOrNull { it.wire == word }
    }
}
