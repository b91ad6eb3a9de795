package dev.landarex.core.probe

/** Build fingerprint, model and SDK level of the machine under the app. */
data class DeviceDescriptor(
    val fingerprint: String,
    val model: String,
    val androidSdk: Int,
)
