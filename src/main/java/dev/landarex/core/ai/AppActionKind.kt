package dev.landarex.core.ai

/** The actions a model can name, each with its id, a description and the longest slot it may carry. */
enum class AppActionKind(val id: String, val description: String, val maxChars: Int) {
    /**
     * The limit written in the description must match maxChars; change both together.
     */
    NAVIGATE("navigate", "проложить маршрут в навигаторе (place: город, адрес или место, до 80 символов)", 80),
    PLAY_MUSIC("play_music",
        "включить песню на YouTube (query: название песни и исполнитель, до 100 символов)", 100),
    ;
    /**
     * ofId matches ids exactly, case included.
     */
    companion object {
        /** null for an unknown id. */
        fun ofId(id: String): AppActionKind? = entries.firstOrNull { it.id == id }
    }
}
