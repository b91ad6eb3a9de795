/*
 * Forwards the IgnitionServiceControl start and stop calls to IgnitionService, using the Context
 * given at construction.
 */
package dev.landarex.service

import android.content.Context

/** Android-backed [IgnitionServiceControl]. */
class AndroidIgnitionServiceControl(private val context: Context) : IgnitionServiceControl {
    override fun startService() = IgnitionService.start(context)
    override fun stopService()  = IgnitionService.stop(context)
}
