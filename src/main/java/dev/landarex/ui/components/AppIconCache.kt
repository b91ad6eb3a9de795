package dev.landarex.ui.components

import android.content.pm.PackageManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Per-package icon cache. Icons are loaded on the IO dispatcher; a package
 * whose icon can't be loaded is cached as null.
 */
internal class AppIconCache(private val pm: PackageManager) {
    private val cache = HashMap<String, ImageBitmap?>()

    suspend fun load(pkg: String): ImageBitmap? {
        // Checks containsKey rather than null, so a package already cached as null is not loaded
        // again.
        if (cache.containsKey(pkg)) return cache[pkg]
        val bmp = withContext(Dispatchers.IO) {
            // Any failure, such as an unknown package, yields null instead of throwing.
            runCatching {
                val drawable = pm.getApplicationIcon(pkg)
                drawable.toBitmap().asImageBitmap()
            }.getOrNull()
        }
        cache[pkg] = bmp
        return bmp
    }
}
