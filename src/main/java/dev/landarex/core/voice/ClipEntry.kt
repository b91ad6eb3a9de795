package dev.landarex.core.voice

/** One recorded clip in the playback catalogue: a stable id and the printed form that was spoken. */
data class ClipEntry(val id: String, val text: String) {
    init {
        // Throws IllegalArgumentException on an empty id or on any other character.
        require(id.matches(ID)) { "a clip id is lowercase ascii, digits and underscores: $id" }
    }

    companion object {
        val ID = Regex("[a-z0-9_]+")
    }
}
