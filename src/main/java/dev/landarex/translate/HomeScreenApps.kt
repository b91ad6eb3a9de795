package dev.landarex.translate

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import dev.landarex.core.translate.HomeActivity
import dev.landarex.core.translate.HomePackage
import dev.landarex.core.translate.HomeResolution

/** Which app is the head unit's home screen, asked of the package manager. */
class HomeScreenApps(private val context: Context) {

    /**
     * The current home, judged by [HomePackage.resolve]; when the home intent resolves to the
     * chooser, every home activity is offered to it.
     */
    fun resolve(): HomeResolution {
        val packages = context.packageManager
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val current = packages.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)?.toHomeActivity()
        return HomePackage.resolve(current, context.packageName, null) {
            packages.queryIntentActivities(home, 0).mapNotNull { it.toHomeActivity() }
        }
    }

    private fun ResolveInfo.toHomeActivity(): HomeActivity? {
        val info = activityInfo ?: return null
        val system = (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        return HomeActivity(info.packageName, info.name, system)
    }
}
