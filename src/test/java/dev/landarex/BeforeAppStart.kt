package dev.landarex

import dev.landarex.core.net.ServerUrls
import dev.landarex.stubs.LicenceServerStub
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Before Robolectric creates the manifest's [LandaRexApp] for a test, points the app at the licence
 * server's stand-in: LandaRexApp.onCreate starts the licence and update work, which would otherwise
 * reach the real host. Robolectric finds this plugin through META-INF/services; a test that starts
 * a stand-in of its own points the app at that one.
 */
class BeforeAppStart : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty(ServerUrls.PREFIX + "licence", server.url)
    }

    private companion object {
        val server by lazy { LicenceServerStub() }
    }
}
