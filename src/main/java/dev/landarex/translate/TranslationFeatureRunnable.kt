/*
 * Wraps a static TranslationFeature task as a Runnable. Ids 0 to 7 pass f0 as the feature to a
 * lifecycle-named method, and any other id runs f0 as a callback.
 */
package dev.landarex.translate

/** Runs one of the feature's tasks, chosen by [classId]. */
internal class TranslationFeatureRunnable(private val classId: Int, private val f0: Any?) : Runnable {
    /**
     * f0 must match classId, a TranslationFeature for 0 to 7 and a function otherwise, or the cast
     * fails when run, not when constructed.
     */
    override fun run() {
        when (classId) {
            0 -> TranslationFeature.onStart(f0 as TranslationFeature)
            1 -> TranslationFeature.onResume(f0 as TranslationFeature)
            2 -> TranslationFeature.onStop(f0 as TranslationFeature)
            3 -> TranslationFeature.onRefresh(f0 as TranslationFeature)
            4 -> TranslationFeature.onPause(f0 as TranslationFeature)
            5 -> TranslationFeature.onUpdate(f0 as TranslationFeature)
            6 -> TranslationFeature.onReset(f0 as TranslationFeature)
            7 -> TranslationFeature.onDestroy(f0 as TranslationFeature)
            else -> TranslationFeature.runCallback(f0 as () -> Unit)
        }
    }
}
