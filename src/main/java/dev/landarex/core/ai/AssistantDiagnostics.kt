package dev.landarex.core.ai

/**
 * The assistant status card: whether premium is on the licence, whether local model files were
 * cleaned, whether the Yandex signing keys are set, whether the YouTube key is set, how many
 * YouTube searches ran today, and the last assistant journal lines (20 at most), newest last.
 */
data class AssistantDiagnostics(
    val premium: Boolean,
    val modelsCleaned: Boolean,
    val yandexSigning: Boolean,
    val youtubeKey: Boolean,
    val youtubeSearchesToday: Int,
    /** Journal lines, newest last; only the assistant's own are shown. */
    val journalLines: List<String>,
) {
    /**
     * Always gives at least three lines: the two status lines, then the assistant lines or a
     * placeholder.
     */
    fun render(): List<String> =
        buildList {
            add("premium on the licence: $premium; local model files cleaned: $modelsCleaned")
            add(
                "navigation signing: ${if (yandexSigning) "client id and key set" else "unsigned"}; " +
                    "YouTube key: ${if (youtubeKey) "set" else "not set"}, searches today $youtubeSearchesToday"
            )
            val assistant = lastUtterances(journalLines)
            if (assistant.isEmpty()) add("no utterance has reached the assistant yet") else addAll(assistant)
        }

    companion object {
        /** How many assistant lines the card keeps; older are cut. */
        const val LAST = 20

        /** Marks a journal line as written by the assistant. */
        const val MARK = "; assistant: "

        /** Only the assistant's own lines, the newest [LAST], order kept. */
        fun lastUtterances(lines: List<String>): List<String> {
            // Filter before cutting, so other journal lines never push assistant lines out of the
            // last 20; the mark may sit anywhere in a line.
            val assistant = lines.filter { it.contains(MARK) }
            // Fewer than 20 matches are all kept.
            return assistant.takeLast(LAST)
        }
    }
}
