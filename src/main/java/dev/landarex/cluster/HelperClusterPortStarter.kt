/*
 * Lets the dashboard host launch activities through the helper cluster port, reporting failures as
 * text.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.Priv
import dev.landarex.core.cluster.describe

/** Adapts a [HelperClusterPort] to a [DashboardHost.ActivityStarter]. */
internal class HelperClusterPortStarter(private val port: HelperClusterPort) :
    DashboardHost.ActivityStarter {
    /**
     * Null means success; any Priv.Failure becomes its describe() message.
     */
    override suspend fun start(index: Int): String? =
        when (val p = port.startDashboardActivity(index)) {
            is Priv.Ok -> null
            is Priv.Failure -> p.describe()
        }
}
