package dev.landarex.core.remote

/**
 * What a translated remote command will do: read, write, or nothing because it was refused.
 */
sealed interface RemotePlan {

    /** True for plans that write to the car. */
    val isWrite: Boolean get() = this is Writes || this is CloseWindows

    data object BatteryRead : RemotePlan

    data object CloseWindows : RemotePlan

    data class Writes(
        val writes: List<RemoteWrite>,
        val bestEffort: Boolean = false,
    ) : RemotePlan

    /** Refused up front, carrying its result. */
    data class Refused(val result: RemoteResult.Refused) : RemotePlan
}
