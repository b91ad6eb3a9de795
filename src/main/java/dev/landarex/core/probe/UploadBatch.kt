/*
 * Bundles one install's samples and device; the seq bounds come from the list's first and last
 * entries.
 */
package dev.landarex.core.probe

data class UploadBatch(
    val installId: String,
    val appVersion: String,
    val device: DeviceDescriptor,
    val samples: List<HeartbeatSample>,
) {
    val firstSeq: Long? get() = samples.firstOrNull()?.seq
    val lastSeq: Long? get() = samples.lastOrNull()?.seq
}
