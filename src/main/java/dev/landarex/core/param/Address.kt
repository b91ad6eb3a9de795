package dev.landarex.core.param

/**
 * Where one parameter is read on the car: the vendor [device], the feature id [fid] on it, and
 * the read-type [code] the helper passes with the pair.
 */
data class Address(val device: Int, val fid: Int, val code: Int) {
    /** The slot the value sits in: the device and fid pair, whatever the read type. */
    val slot: Long get() = (device.toLong() shl 32) or (fid.toLong() and 0xFFFFFFFFL)
}
