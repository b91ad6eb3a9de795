package dev.landarex.cluster

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Bundled template-card preview stills, keyed by theme id.
 *
 * They are shipped in the APK under [DIR] and listed by [MANIFEST]. A missing or out-of-spec still
 * simply has no entry, so loading never fails.
 */
class TemplateStills(private val images: Map<String, Bitmap>) {

    /** The preview for [themeId], or null when none was bundled (or it failed to decode). */
    fun stillFor(themeId: String): Bitmap? = images[themeId]

    companion object {
        /** Assets directory and manifest name. */
        const val DIR = "cluster/previews"
        const val MANIFEST = "manifest.json"

        /** Empty instance, used when the manifest cannot be read. */
        val NONE = TemplateStills(emptyMap())

        /** Expected preview aspect (384×144) and the allowed relative deviation from it. */
        private const val RATIO = 2.6666666666666665
        /**
         * The deviation is relative: 2.6667 × 0.02 ≈ 0.053, so 390×144 (2.71) passes but 400×144
         * (2.78) is rejected.
         */
        private const val RATIO_SLACK = 0.02

        /**
         * Load the bundled stills, best-effort: a missing manifest yields [NONE], and a missing file or
         * a decode failure drops only that one still, never throwing.
         */
        fun load(assets: AssetManager): TemplateStills {
            // Any failure to read the manifest, not only a missing file, yields NONE.
            val json = runCatching {
                assets.open("$DIR/$MANIFEST").bufferedReader().use { it.readText() }
            }.getOrNull() ?: return NONE
            // Keeps manifest order among the stills that decoded.
            val out = LinkedHashMap<String, Bitmap>()
            for ((id, entry) in TemplateStillsManifest.parse(json)) {
                decode(assets, entry.image)?.let { out[id] = it }
            }
            return TemplateStills(out)
        }

        private fun decode(assets: AssetManager, file: String): Bitmap? {
            val bitmap = runCatching {
                // decodeStream returns null for undecodable data, which also drops just this
                // entry.
                assets.open("$DIR/$file").use { BitmapFactory.decodeStream(it) }
            }.getOrNull() ?: return null
            // Off-aspect bitmaps are discarded, so that theme has no preview.
            return bitmap.takeIf { usable(it.width, it.height) }
        }

        /** Whether a still of [width]×[height] is close enough to the expected preview aspect. */
        fun usable(width: Int, height: Int): Boolean =
            width > 0 && height > 0 && kotlin.math.abs(width.toDouble() / height - RATIO) <= RATIO * RATIO_SLACK
    }
}
