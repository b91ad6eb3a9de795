package dev.landarex.cluster

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.cluster.DashboardDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard page the cluster loads, its bundled template and the template's still. */
@RunWith(RobolectricTestRunner::class)
class DashboardAssetsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun thePageListsTheBundledTemplateAndItsStillLoads() {
        val url = ClusterWebView.runtimeUrl(context)

        assertEquals("file:///android_asset/cluster/runtime.html?themes=t9.js", url)
        assertTrue(context.assets.open("cluster/runtime.html").bufferedReader().readText().contains("window.ClusterRuntime"))
        val still = TemplateStills.load(context.assets).stillFor(DashboardDefaults.THEME_ID)
        assertNotNull(still)
        assertTrue(TemplateStills.usable(still!!.width, still.height))
    }
}
