/*
 * Checks that ClusterLicence.effective cuts wanted cluster settings down to the licence.
 * Dashboards alone turn APP into DASHBOARD, both halves pass the settings through unchanged, and
 * neither turns the feature off.
 */
package dev.landarex.core.cluster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ClusterLicenceTest {

    @Test
    fun whatTheClusterShowsFollowsTheLicensedHalf() {
        val wanted = ClusterSettings(featureOn = true, shows = ClusterShows.APP)
        assertEquals(ClusterShows.DASHBOARD, ClusterLicence(dashboards = true, map = false).effective(wanted).shows)
        assertEquals(wanted, ClusterLicence(dashboards = true, map = true).effective(wanted))
        assertFalse(ClusterLicence(dashboards = false, map = false).effective(wanted).featureOn)
    }
}
