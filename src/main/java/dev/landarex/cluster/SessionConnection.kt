/*
 * Feeds the service binding's events into the session. A connect stores the page and completes
 * connected, and a null binding completes connected with null. Each loss path reports onGone with
 * fromScheduler set.
 */
package dev.landarex.cluster

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class SessionConnection(private val session: DashboardHost.Session) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        val page = IDashboardPage.Stub.asInterface(binder)
        // runCatching stops a failed death link, such as one on a binder that is already dead,
        // from ending the connect before connected completes.
        runCatching { binder.linkToDeath({ session.onGone("the page's process died", fromScheduler = true) }, 0) }
        session.page = page
        session.connected.complete(page)
    }

    override fun onServiceDisconnected(name: ComponentName) =
        session.onGone("the page's process went away", fromScheduler = true)

    override fun onBindingDied(name: ComponentName) =
        session.onGone("the page's process went away", fromScheduler = true)

    override fun onNullBinding(name: ComponentName) {
        session.connected.complete(null)
    }
}
