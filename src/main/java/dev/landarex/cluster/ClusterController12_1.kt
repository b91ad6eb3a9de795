/*
 * Collects FeatureAccess emissions but ignores the emitted value. It reads the cluster licence
 * from the controller and acts only when that licence differs from the one held in the shared Ref.
 * The engine follows the licence first, and the note is written afterwards, so the note can
 * describe whatever the engine reported back.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterLicence
import dev.landarex.core.cluster.ClusterOrigin
import dev.landarex.core.cluster.JournalKind
import dev.landarex.core.cluster.KeyFilterMode
import dev.landarex.core.cluster.LicenceFollow
import dev.landarex.core.cluster.ProjectionWish
import dev.landarex.core.licence.FeatureAccess

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/** R-F2: on a licence change, updates the key filter mode, lets the engine follow the licence and drops the projection wish if it no longer fits. */
internal class ClusterController12_1(
    private val controller: ClusterController,
    private val before: Ref.ObjectRef<ClusterLicence?>,
) : FlowCollector<FeatureAccess> {
    override suspend fun emit(access: FeatureAccess) {
        val cluster = controller.licence()
        // Repeated emissions with an unchanged licence do nothing; the Ref is updated before any
        // other step.
        if (cluster == before.element) return
        before.element = cluster
        // Only LEARNING survives a licence change; any other mode goes back to restingMode().
        if (controller.keyModeFlow.value != KeyFilterMode.LEARNING) controller.keyModeFlow.value = controller.restingMode()
        val follow = controller.engine.followLicence(ClusterOrigin.SETTINGS)
        // Only an explicit false drops the wish.
        if (ProjectionWish.afterLicence(cluster) == false) controller.engine.forgetProjectionWish(ClusterOrigin.SETTINGS, "a licence that no longer includes the cluster")
        controller.note(
            JournalKind.NOTE, ClusterOrigin.SETTINGS,
            "the licence now allows ${if (cluster.dashboards) "dashboards" else "no dashboards"} and ${if (cluster.map) "the map" else "no map"} on the cluster (spec 17 R-F2)" +
                when (follow) {
                    // For example, KEEP adds nothing, so the note ends after the map clause.
                    LicenceFollow.KEEP -> ""
                    LicenceFollow.DASHBOARD_WITHOUT_MAP -> "; the dashboard was put back up without its map"
                    LicenceFollow.GIVE_BACK -> "; what was on the cluster was given back"
                },
        )
    }
}
