package dev.landarex.core.cluster

/**
 * Кандидат в дисплеи приборки: дисплей, уверенность, полоса панели
 * (см. PanelBand) и причина выбора.
 */
data class ClusterCandidate(
    val display: DisplayRecord,
    val confidence: ClusterConfidence,
    val band: PanelBand,
    val why: String,
)
