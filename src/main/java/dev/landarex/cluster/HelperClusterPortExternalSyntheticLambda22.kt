/*
 * Defers one of two calls that take an id, with no argument at invoke time.
 */
package dev.landarex.cluster

import dev.landarex.translate.TranslationFeature

class HelperClusterPortExternalSyntheticLambda22(
    val id: Int,
    val classId: Int,
    val captured: Any?,
) : () -> Any? {

    /**
     * The captured value is cast to HelperClusterPort or TranslationFeature according to classId.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> HelperClusterPort.releaseDisplayNow(captured as HelperClusterPort, id)
            else -> TranslationFeature.refreshDisplay(captured as TranslationFeature, id)
        }
}
