/*
 * A closed set of four states for the hearing model files, so a when covering all four needs no
 * else branch.
 */
package dev.landarex.hearing

/**
 * State of the hearing model files.
 */
sealed interface HearingFiles {
    data class Downloading(val percent: Int, val checking: Boolean = false) : HearingFiles
    data object Ready : HearingFiles
    data class Failed(val noRoom: Boolean = false) : HearingFiles
    data object Absent : HearingFiles
}
