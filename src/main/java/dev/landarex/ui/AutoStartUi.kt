package dev.landarex.ui

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * состояние экрана автозапуска: [armed] - включён ли автозапуск, [explanation] - пояснение
 * для пользователя.
 */
data class AutoStartUi(
    val armed: Boolean = false,
    val explanation: Say = say(Wording.AUTOSTART_NOTHING_NEEDS_IT),
)
