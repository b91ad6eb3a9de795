package dev.landarex.helper

/**
 * How the helper is launched and how its build is recognised: the names and paths that the
 * launch command hands to [HelperMain] and that the app looks for afterwards.
 */
data class HelperConfig(
    /** The servicemanager name the helper registers its binder under. */
    val serviceName: String,
    /** The helper's process name (`--nice-name`), which `pidof` finds. */
    val processName: String,
    val mainClass: String,
    val lockPath: String,
    val logPath: String,
    /** Where the helper sends its binder announcement. */
    val appPackage: String,
    val receiverClass: String,
    val broadcastAction: String,
    /** The build the helper must report to count as ours. */
    val buildIdentity: String,
)
