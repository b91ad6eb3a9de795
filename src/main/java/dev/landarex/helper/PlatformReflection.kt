package dev.landarex.helper

import android.os.IBinder

/**
 * The hidden platform calls the helper makes, through reflection, in one place. Any refusal or
 * absence reads as null.
 */
object PlatformReflection {

    /** `ServiceManager.getService(name)`. */
    fun getService(name: String): IBinder? = runCatching {
        Class.forName("android.os.ServiceManager")
            .getMethod("getService", String::class.java)
            .invoke(null, name) as IBinder?
    }.getOrNull()

    /** `ServiceManager.addService(name, binder)`; whether it was accepted. */
    fun addService(name: String, binder: IBinder): Boolean = runCatching {
        Class.forName("android.os.ServiceManager")
            .getMethod("addService", String::class.java, IBinder::class.java)
            .invoke(null, name, binder)
        true
    }.getOrDefault(false)

    /** `ActivityManager.getService()`, the activity manager's binder interface. */
    fun activityManager(): Any? = runCatching {
        Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null)
    }.getOrNull()

    /** `ActivityTaskManager.getService()`, the task manager's binder interface (API 29+). */
    fun activityTaskManager(): Any? = runCatching {
        Class.forName("android.app.ActivityTaskManager").getMethod("getService").invoke(null)
    }.getOrNull()

    /** `WindowManagerGlobal.getWindowManagerService()`, the window manager's binder interface. */
    fun windowManager(): Any? = runCatching {
        Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowManagerService").invoke(null)
    }.getOrNull()

    /** `ServiceManager.listServices()`: every registered service name; empty when refused. */
    fun listServices(): List<String> = runCatching {
        @Suppress("UNCHECKED_CAST")
        (Class.forName("android.os.ServiceManager").getMethod("listServices").invoke(null) as Array<String>?)
            ?.toList()
    }.getOrNull().orEmpty()
}
