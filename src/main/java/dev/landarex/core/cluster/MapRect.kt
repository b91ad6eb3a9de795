/*
 * Holds a map rectangle's position and size as doubles.
 */
package dev.landarex.core.cluster

data class MapRect(val x: Double, val y: Double, val w: Double, val h: Double) {
    /**
     * Usable only when width and height each reach at least one.
     */
    val isUsable: Boolean get() = w >= 1.0 && h >= 1.0
}
