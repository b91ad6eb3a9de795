/*
 * Immutable lamp-state value; every lamp defaults off and turnMask defaults to null.
 */
package dev.landarex.ui.car

data class CarLamps(
    val lowBeam: Boolean = false,
    val highBeam: Boolean = false,
    val daytime: Boolean = false,
    val side: Boolean = false,
    val turnMask: Int? = null,
)
