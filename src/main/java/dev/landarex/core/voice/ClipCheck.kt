package dev.landarex.core.voice

/**
 * Decides whether an output can be spoken from the clips on the device.
 */
internal object ClipCheck {
    /**
     * @param composition the clips the output is made of, or null when there is no sentence
     * @param manifest the voice manifest, or null when none was built
     * @param present the names of the files actually on the device
     */
    fun check(
        composition: ClipComposition?,
        manifest: VoiceManifest?,
        present: Set<String>,
    ): ClipVerdict =
        when {
            manifest == null -> ClipVerdict(OutputReadiness.NOT_BUILT, detail = "no manifest")
            !manifest.hasVoice -> ClipVerdict(OutputReadiness.NO_VOICE)
            composition == null ->
                ClipVerdict(
                    OutputReadiness.NOT_COVERED,
                    detail = "no sentence",
                )
            composition is ClipComposition.NotComposed ->
                ClipVerdict(
                    OutputReadiness.NOT_COVERED,
                    detail = listOfNotNull(composition.template, composition.reason).joinToString(": "),
                )
            composition is ClipComposition.Composed -> {
                val ids = composition.ids
                val missing = ids.distinct().filter { it !in manifest.ids || it !in present }
                if (missing.isEmpty()) {
                    ClipVerdict(OutputReadiness.READY, ids = ids)
                } else {
                    ClipVerdict(
                        OutputReadiness.MISSING_FILES,
                        ids = ids,
                        missing = missing,
                        detail = missing.joinToString(" "),
                    )
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
}
