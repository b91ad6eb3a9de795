package dev.landarex.voice

import java.io.File

/** Where the speech model stands on this head unit, as [VoiceModelStore] reports it. */
sealed class ModelState {
    /** No model on disk and no download running. */
    data object Absent : ModelState()

    /** A download is running; [percent] runs from 0 to 99 until the model is unpacked. */
    data class Downloading(val percent: Int) : ModelState()

    /** The unpacked model, ready to load. */
    data class Ready(val dir: File) : ModelState()

    /** The last download or unpack failed. */
    data object Failed : ModelState()
}
