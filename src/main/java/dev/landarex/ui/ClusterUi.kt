/*
 * Immutable snapshot of the cluster screen: car-reported status and its verdict, user settings,
 * key filter mode and wording, learning outcome, theme catalogue, and busy and notice flags.
 */
package dev.landarex.ui

import dev.landarex.cluster.ClusterController
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterStatus
import dev.landarex.core.cluster.KeyFilterMode
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.core.present.ClusterVerdict
import dev.landarex.core.present.FeatureVerdict
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The verdict is not derived from status on its own: the default evaluates ClusterVerdict.of on a
 * fresh ClusterStatus(), so a copy that changes status should also set verdict.
 */
data class ClusterUi(
    val status: ClusterStatus = ClusterStatus(),
    val verdict: FeatureVerdict = ClusterVerdict.of(ClusterStatus()),
    val settings: ClusterSettings = ClusterSettings(),
    val keyMode: KeyFilterMode = KeyFilterMode.INERT,
    val learned: ClusterController.LearningOutcome? = null,
    val keyFilterState: Say = say(Wording.KEY_SERVICE_NOT_ENABLED),
    val bandChoiceMoot: Say? = null,
    val restartNotice: Say? = null,
    val busy: Boolean = false,
    val notice: Say? = null,
    val directForcedByCar: Boolean = false,
    val catalogue: ThemeCatalogue? = null,
)
