package dev.landarex.translate

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Best-effort harvest of each target app's English label (spec 12 R-TR10),
 * written to a support file. The guaranteed source is translation-strings.txt;
 * this is the cheap bonus.
 */
internal class ResourceHarvest(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    private val file = File(File(context.filesDir, "support"), FILE_NAME)

    /**
     * Writes the harvest in the background; a failed write is only logged. A
     * target that is not installed or cannot be read is listed as such.
     */
    fun dump(targets: Set<String>) {
        // Package manager lookups and the file write both run off the caller's thread.
        scope.launch(Dispatchers.IO) {
            runCatching {
                file.parentFile?.mkdirs()
                // The whole text is built before writing, and each dump replaces the previous
                // file.
                file.writeText(render(targets))
            }.onFailure { Log.w(TAG, "could not write the resource harvest", it) }
        }
    }

    /** Absolute path of the artifact, for the passive share; the file may not exist. */
    fun path(): String = file.absolutePath

    private fun render(targets: Set<String>): String = buildString {
        appendLine("# DriveLab target-app English resources (spec 12 R-TR10)")
        appendLine("# The guaranteed source is translation-strings.txt; this is the cheap bonus.")
        appendLine("# Full string-table enumeration needs the car; here is each target's English label.")
        val packages = context.packageManager
        // Labels are read in English whatever the device locale is.
        val english = Locale.ENGLISH
        // Sections follow the iteration order of `targets`.
        targets.forEach { pkg ->
            appendLine()
            appendLine("## $pkg")
            // Any exception, such as PackageManager.NameNotFoundException for an app that is not
            // installed, becomes null and is listed as unreadable.
            val label = runCatching { englishLabel(packages, pkg, english) }.getOrNull()
            if (label == null) {
                appendLine("(not installed or unreadable on this car)")
            } else {
                appendLine("label=$label")
            }
        }
    }

    /**
     * The target's application label rendered in [locale]: the label resource,
     * else the non-localized label, else the package name.
     */
    private fun englishLabel(packages: PackageManager, pkg: String, locale: Locale): String {
        val info = packages.getApplicationInfo(pkg, 0)
        // This copies this app's configuration, so only the copy has its locale changed.
        val config = Configuration(context.resources.configuration).apply { setLocale(locale) }
        val resources = packages.getResourcesForApplication(info)
        // The English locale is applied to the target's Resources object before the label is
        // looked up.
        resources.updateConfiguration(config, resources.displayMetrics)
        // A `labelRes` of 0 means the app has no label resource.
        if (info.labelRes != 0) return resources.getString(info.labelRes)
        return info.nonLocalizedLabel?.toString() ?: pkg
    }

    private companion object {
        const val TAG = "LandaRex.translate"
        const val FILE_NAME = "translation-resources.txt"
    }
}
