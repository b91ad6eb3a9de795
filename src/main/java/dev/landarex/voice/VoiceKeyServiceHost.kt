package dev.landarex.voice

import android.accessibilityservice.AccessibilityService
import java.lang.ref.WeakReference

/**
 * the one live key accessibility service, held weakly so that other components can reach it
 * without keeping it alive.
 */
object VoiceKeyServiceHost {

    @Volatile private var service: WeakReference<AccessibilityService>? = null

    /** the key service connected. */
    fun connected(keyService: AccessibilityService) {
        service = WeakReference(keyService)
    }

    /** the connected key service, or null when none is connected or it has been collected. */
    fun current(): AccessibilityService? = service?.get()

    /** the key service went away; only the service that is currently held is cleared. */
    fun gone(keyService: AccessibilityService) {
        // The check is by identity, so a late gone() from an older instance cannot clear a newer
        // service that connected since.
        if (service?.get() === keyService) service = null
    }
}
