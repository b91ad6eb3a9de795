/*
 * Describes one allowlisted write action: target device and fid, accepted value domain, command
 * family, and optional extras.
 */
package dev.landarex.core.safety

import dev.landarex.core.param.Address

data class WriteEntry(
    val action: String,
    val device: Int,
    val fid: Int,
    val domain: ValueDomain,
    val family: CommandFamily,
    val carveOutJustification: String? = null,
    val key: ClimateKey? = null,
    val pulse: WritePulse? = null,
    val positionParam: String? = null,
    val description: String = action,
) {
    /**
     * Rebuilt on each access from device and fid, with a fixed third argument of 6.
     */
    val address: Address get() = Address(device, fid, 6)
}
