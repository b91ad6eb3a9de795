package dev.landarex.translate

import androidx.core.content.res.ResourcesCompat
import java.util.function.IntConsumer

/** Hands [f1] to the target in [f0], chosen by [classId]. */
internal class TranslationFeatureIntRunnable(private val f0: Any, private val f1: Int, private val classId: Int) : Runnable {
    /**
     * f0's expected type depends on classId; any value above 1 needs a ResourcesCompat.FontCallback,
     * or the cast throws.
     */
    override fun run() {
        when (classId) {
            0 -> (f0 as TranslationFeature).onProgress(f1)
            1 -> (f0 as IntConsumer).accept(f1)
            else -> (f0 as ResourcesCompat.FontCallback).onFontRetrievalFailed(f1)
        }
    }
}
