package dev.landarex.translate

import java.util.concurrent.ThreadFactory

/** Picks one of the feature's two thread factories by [classId]. */
internal class TranslationFeatureThreadFactory(private val classId: Int) : ThreadFactory {
    /**
     * classId 0 gives a worker thread; any other value gives a background thread.
     */
    override fun newThread(runnable: Runnable): Thread = when (classId) {
        0 -> TranslationFeature.newWorkerThread(runnable)
        else -> TranslationFeature.newBackgroundThread(runnable)
    }
}
