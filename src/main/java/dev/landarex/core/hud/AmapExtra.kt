package dev.landarex.core.hud

/**
 * One typed key/value extra of the navigation broadcast built by [AmapMessageBuilder]. Each variant
 * carries its value with its own type, so the extra can be written with the matching type.
 */
internal sealed interface AmapExtra {
    /**
     * The extra name; the variant fixes the value type it is written with.
     */
    val key: String

    data class IntExtra(override val key: String, val value: Int) : AmapExtra

    data class BoolExtra(override val key: String, val value: Boolean) : AmapExtra

    data class StringExtra(override val key: String, val value: String) : AmapExtra
}
