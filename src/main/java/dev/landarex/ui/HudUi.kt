package dev.landarex.ui

import dev.landarex.core.hud.HudStatus
import dev.landarex.core.present.FeatureVerdict
import dev.landarex.core.present.HudVerdict

/** HUD overlay card: the activation [status] plus the presented [verdict]. */
data class HudUi(
    val status: HudStatus = HudStatus.OFF,
    val verdict: FeatureVerdict = HudVerdict.of(HudStatus.OFF),
    /** The master on/off toggle value. */
    val enabled: Boolean = false,
    /**
     * Speed-limit warning visibility. Defaults visible.
     */
    val speedSignVisible: Boolean = true,
)
