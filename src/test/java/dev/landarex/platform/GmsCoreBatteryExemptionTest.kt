/*
 * Checks the battery exemption for microG packages as the app starts it and resumes it. Calling
 * start and then onForeground runs a check with trigger FOREGROUND, which writes a record for each
 * known package. When no ADB channel can be reached, the check waits. Over a HeadUnitStub, the
 * check adds the installed package to the device idle whitelist.
 */
package dev.landarex.platform

import android.content.Context
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.gmscore.ExemptionAction
import dev.landarex.core.gmscore.ExemptionTrigger
import dev.landarex.stubs.HeadUnitStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The microG battery exemption as startCarWork and MainActivity.onResume drive it: microG is
 * installed and not exempt; with no ADB the check waits for the channel, and over the head unit's
 * ADB (its stand-in) it is whitelisted.
 */
@RunWith(RobolectricTestRunner::class)
class GmsCoreBatteryExemptionTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aForegroundCheckWithoutAdbWaitsForTheChannel() {
        // Only this package is installed, so the other known package must be recorded as not
        // installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "app.revanced.android.gms" })
        val exemption = AppGraph.app.gmsCoreRef.get()

        exemption.start()
        exemption.onForeground()

        val deadline = System.currentTimeMillis() + 10_000
        // The check runs asynchronously; lastTrigger becomes non-null once a check has run, and
        // the loop gives up after ten seconds.
        while (exemption.dump().lastTrigger == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val dump = exemption.dump()
        assertEquals(ExemptionTrigger.FOREGROUND, dump.lastTrigger)
        assertTrue(dump.waiting)
        val microG = dump.records.getValue("app.revanced.android.gms")
        assertTrue(microG.installed)
        // Without ADB, the installed package is not skipped; it is held as WAITING until the
        // channel appears.
        assertEquals("WAITING", microG.action.name)
        assertFalse(dump.records.getValue("com.mgoogle.android.gms").installed)
    }

    @Test
    fun overAdbTheInstalledMicroGIsAddedToTheDeviceIdleWhitelist() {
        HeadUnitStub().use { headUnit ->
            headUnit.pointAppAt()
            headUnit.allowNewKeys = true
            // The head unit lists the package with an install path, and the app's package manager
            // also reports the package as installed.
            headUnit.packages["app.revanced.android.gms"] = "/data/app/microg/base.apk"
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "app.revanced.android.gms" })
            val exemption = AppGraph.app.gmsCoreRef.get()

            exemption.start()
            exemption.onForeground()

            val deadline = System.currentTimeMillis() + 15_000
            // Polls for up to fifteen seconds until the action is ADDED, because the whitelist
            // call goes over ADB asynchronously.
            while (exemption.dump().records["app.revanced.android.gms"]?.action != ExemptionAction.ADDED && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals(setOf("app.revanced.android.gms"), headUnit.deviceIdleWhitelist.toSet())
            assertEquals(ExemptionAction.ADDED, exemption.dump().records.getValue("app.revanced.android.gms").action)
        }
    }
}
