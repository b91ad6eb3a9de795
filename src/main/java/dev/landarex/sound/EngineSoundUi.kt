package dev.landarex.sound

import dev.landarex.core.engine.EngineSoundRules

/** Stan widoczny na ekranie. */
data class EngineSoundUi(
    val settings: EngineSoundSettings = EngineSoundSettings(),
    val status: EngineSoundRules.Status = EngineSoundRules.Status.OFF,
)
