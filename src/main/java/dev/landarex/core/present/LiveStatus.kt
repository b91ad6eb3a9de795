package dev.landarex.core.present

/**
 * What the topbar pill says, from two facts: whether the recorder is running and whether the
 * car is answering.
 */
enum class LiveStatus {
    LIVE,

    /** Recorder running, but the car is not answering it right now. */
    RUNNING_WITHOUT_CAR,

    STOPPED;

    companion object {
        fun of(recording: Boolean, carLinked: Boolean): LiveStatus = when {
            // Checked first, so a stopped recorder reads STOPPED even when the car is linked.
            !recording -> STOPPED
            carLinked -> LIVE
            else -> RUNNING_WITHOUT_CAR
        }
    }
}
