package dev.landarex.translate

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.view.Display
import dev.landarex.core.translate.ColourSampler
import dev.landarex.core.translate.LabelSample
import dev.landarex.core.translate.PixelRegion
import dev.landarex.core.translate.PxRect
import java.util.concurrent.Executor

/**
 * Takes a screenshot through an accessibility service and samples the colours
 * of the given targets from it. The screenshot callback, and so [take]'s
 * callbacks, run on [executor].
 */
internal class ScreenColourCapture(private val executor: Executor) {

    /**
     * One screenshot taken on [executor]; always answers once, via [deliver]:
     * [CaptureOutcome.Refused] when the screenshot fails, otherwise the sampled
     * colours. [taken] runs as soon as the screenshot arrives. [exclusions] is
     * used for every target that brings none of its own.
     */
    fun <K> take(
        service: AccessibilityService,
        targets: List<CaptureTarget<K>>,
        exclusions: List<PxRect>,
        taken: () -> Unit,
        deliver: (CaptureOutcome<K>) -> Unit,
    ) {
        service.takeScreenshot(Display.DEFAULT_DISPLAY, executor, object : AccessibilityService.TakeScreenshotCallback {
            override fun onFailure(errorCode: Int) = deliver(CaptureOutcome.Refused(errorCode))

            override fun onSuccess(result: AccessibilityService.ScreenshotResult) {
                // This runs before sampling, so the copy and pixel reads do not delay it.
                taken()
                deliver(
                    try {
                        sampleAll(result, targets, exclusions)
                    } catch (e: Throwable) {
                        // No throwable escapes to the platform callback; a failed
                        // read answers with an empty sample.
                        CaptureOutcome.Sampled(emptyMap())
                    },
                )
            }
        })
    }

    /**
     * Copies the hardware screenshot into a software bitmap, reads the needed
     * pixels in one go and samples every target from them: a target with shown
     * text gets a reading around it (and a beside check when it asks for one),
     * any other target a plain sample of its bounds. The screenshot's buffer is
     * closed before the pixels are read.
     */
    private fun <K> sampleAll(
        result: AccessibilityService.ScreenshotResult,
        targets: List<CaptureTarget<K>>,
        exclusions: List<PxRect>,
    ): CaptureOutcome.Sampled<K> {
        val startMs = SystemClock.uptimeMillis()
        val buffer = result.hardwareBuffer
        fun emptyComputed() = CaptureOutcome.Sampled<K>(emptyMap())
        val converted = try {
            // Every early return still passes through the outer finally, so the hardware buffer is
            // always closed.
            val hardwareShot = Bitmap.wrapHardwareBuffer(buffer, result.colorSpace)
                ?: return emptyComputed()
            try {
                // A software ARGB_8888 copy, so every read below is plain array math.
                hardwareShot.copy(Bitmap.Config.ARGB_8888, false) ?: return emptyComputed()
            } finally {
                // The hardware bitmap is freed whether or not the copy succeeded.
                hardwareShot.recycle()
            }
        } finally {
            buffer.close()
        }
        val decodedAtMs = SystemClock.uptimeMillis()
        val shot = converted
        val screen = PxRect(0, 0, shot.width, shot.height)
        // When every target has shown text, only the union of the areas around
        // that text is read; otherwise the whole screen.
        val unknownText = targets.any { it.shown == null }
        val union = if (unknownText) {
            screen
        } else {
            // This is null when `targets` is empty, which leads to the null `pixels` branch below.
            targets.mapNotNull { target ->
                target.shown?.let { text ->
                    ColourSampler.aroundArea(text, target.within ?: text)
                }
            }.reduceOrNull(PxRect::union)?.intersect(screen)
        }
        val pixels = try {
            union?.let { area ->
                val array = IntArray(area.width * area.height)
                // Offset 0 and stride `area.width` fill the array row by row for the read area
                // only.
                shot.getPixels(array, 0, area.width, area.left, area.top, area.width, area.height)
                PixelRegion(area, array)
            }
        } finally {
            // The software copy is freed even if `getPixels` throws.
            shot.recycle()
        }
        if (pixels == null) {
            // Every target gets a null "around" reading, so the caller still sees each key.
            return CaptureOutcome.Sampled(emptyMap(), targets.associate { it.key to null })
        }
        val read = HashMap<K, LabelSample?>(targets.size)
        val around = HashMap<K, Int?>()
        val backdropBeside = HashMap<K, Boolean?>()
        targets.forEach { target ->
            val shown = target.shown
            // A target's own exclusions replace the shared list; they are not added to it.
            val targetExclusions = target.exclusions ?: exclusions
            if (shown != null) {
                // Without `within`, the surrounding reading is bounded by the shown text itself.
                around[target.key] = ColourSampler.around(pixels, shown, target.within ?: shown, targetExclusions)
                target.beside?.let { (xPx, letterTall) ->
                    backdropBeside[target.key] = ColourSampler.showsBeside(
                        pixels, shown, xPx, letterTall, targetExclusions,
                    )
                }
            } else {
                read[target.key] = ColourSampler.sample(pixels, target.bounds, targetExclusions, target.within)
            }
        }
        // `groups` counts only targets without shown text, and `checked` counts only those with
        // it.
        val groups = read.size
        val checked = around.size
        val sampledAtMs = SystemClock.uptimeMillis()
        Log.d(
            TAG,
            "sampled $groups labels and checked $checked: copy ${decodedAtMs - startMs} ms, " +
                "read ${sampledAtMs - decodedAtMs} ms",
        )
        return CaptureOutcome.Sampled(read, around, backdropBeside)
    }

    private companion object {
        const val TAG = "LandaRex.translate"
    }
}
