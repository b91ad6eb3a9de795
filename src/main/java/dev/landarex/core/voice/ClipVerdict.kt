package dev.landarex.core.voice

/**
 * Which Russian clips can be spoken right now: the readiness, the clip [ids]
 * concerned, those still [missing], and a human [detail].
 */
data class ClipVerdict(
    val readiness: OutputReadiness,
    val ids: List<String> = emptyList(),
    val missing: List<String> = emptyList(),
    val detail: String? = null,
)
