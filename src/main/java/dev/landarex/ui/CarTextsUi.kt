/*
 * Sealed set of screen states: collecting, ready with counts and upload size, sending one part of
 * several, sent with codes, or failed.
 */
package dev.landarex.ui

import dev.landarex.core.support.SupportOutcome
import dev.landarex.translate.CarTextsFailure

/** UI-модель экрана "Трансляция текстов". */
sealed interface CarTextsUi {
    data object Collecting : CarTextsUi
    data class Ready(val texts: Int, val packages: Int, val uploadBytes: Long, val parts: Int) : CarTextsUi
    /**
     * Progress is given as the current part out of the total in of.
     */
    data class Sending(val part: Int, val of: Int) : CarTextsUi
    data class Sent(val codes: List<String>) : CarTextsUi                  // короткие коды
    /**
     * Every field has a default of null or an empty list, so a failure can carry any subset of
     * these details.
     */
    data class Failed(
        val reason: CarTextsFailure? = null,
        val upload: SupportOutcome? = null,
        val statusCode: Int? = null,
        val sentCodes: List<String> = emptyList(),
    ) : CarTextsUi
}
