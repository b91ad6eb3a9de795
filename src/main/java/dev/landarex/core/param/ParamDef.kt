package dev.landarex.core.param

import dev.landarex.core.car.DecodeKind
import dev.landarex.core.car.SentinelPolicy

import kotlin.ranges.ClosedFloatingPointRange

/**
 * One logical value: what it is, and how and where it decodes. A default address is
 * mandatory.
 */
data class ParamDef(
    val name: String,
    val default: Address,
    val symbol: String?,
    /** Decoding at the compiled-default address's slot. */
    val decode: DecodeKind,
    /** Decoding when the value was found at a different slot than the default's. */
    val decodeWhenRelocated: DecodeKind = decode,
    val envelope: ClosedFloatingPointRange<Double>? = null,
    /** An optional additional address carrying a second reading of this parameter. */
    val alternative: Address? = null,
    /** Whether the value is polled. */
    val polled: Boolean = true,
    /** Marks the default address as not yet verified. */
    val unverified: Boolean = false,
    val sentinels: SentinelPolicy = SentinelPolicy.DEFAULT,
    /** Keeps the last decoded real value instead of dropping it on a bad frame. */
    val holdLastRealValue: Boolean = false,
    val description: String = name,
) {
    /** The decoding for wherever the value was actually found: the compiled default's
     * slot uses [decode], any other slot [decodeWhenRelocated]. */
    fun decodeAt(address: Address): DecodeKind =
        if (address.slot == default.slot) decode else decodeWhenRelocated
}
