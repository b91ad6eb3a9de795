package dev.landarex.core.contribute

/**
 * The identity of the firmware a schema describes: the ROM's build [fingerprint] plus the [model],
 * [buildProduct], [androidRelease] and [androidSdk] it reports. It holds no VIN, serial or account.
 */
data class FirmwareIdentity(
    val fingerprint: String,
    val model: String,
    val buildProduct: String,
    val androidRelease: String,
    val androidSdk: Int,
)
