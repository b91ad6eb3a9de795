package dev.landarex.translate

import android.accessibilityservice.AccessibilityService
import dev.landarex.core.translate.PxRect

/** Runs one of the feature's service or placement tasks, chosen by [classId]. */
internal class TranslationFeatureServiceTask(
    private val feature: TranslationFeature, private val classId: Int, private val arg: Any?
) : () -> Any? {
    /**
     * arg is cast only when invoked, so an arg whose type doesn't match classId throws
     * ClassCastException then.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> feature.onServiceStarted(arg as AccessibilityService)
        1 -> feature.onServiceStopped(arg as AccessibilityService)
        else -> {
            feature.onWidgetPlaced(arg as List<PxRect>)
            Unit
        }
    }
}
