package dev.landarex.trips

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The `READ_EXTERNAL_STORAGE` grant.
 */
object SharedStorageAccess {

    /** The grant, under the name the rest of the platform knows it by. */
    const val PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE

    /** Whether [PERMISSION] is granted. */
    fun isHeld(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED

    /**
     * Whether Android reports that a rationale should be shown for [PERMISSION]; false when
     * [context] is not backed by an Activity.
     */
    fun systemWouldShowItsDialog(context: Context): Boolean {
        val activity = context.activity() ?: return false
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)
    }
}

/** The Activity a Context is, looking through any ContextWrappers — or null. */
private fun Context.activity(): Activity? {
    var current: Context = this
    while (current !is Activity) {
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}
