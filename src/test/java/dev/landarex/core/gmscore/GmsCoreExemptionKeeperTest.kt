/*
 * Drives GmsCoreExemptionKeeper through a fake ExemptionPorts that records each shell command and
 * can mark the package exempt. A check on channel ready sends one whitelist command for the
 * installed package and records an action for each known package. A later foreground check either
 * finds nothing to do or leaves a recorded failure alone, without sending again.
 */
package dev.landarex.core.gmscore

import dev.landarex.core.shell.CommandDelivery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** GmsCore is put on the device-idle whitelist once; a failed add is not retried until the next start. */
class GmsCoreExemptionKeeperTest {
    /**
     * takes decides whether the fake shell grants the whitelist add, and only one package is
     * reported as installed.
     */
    private class Ports(val takes: Boolean) : ExemptionPorts {
        val exempt = mutableSetOf<String>()
        val sent = mutableListOf<String>()
        override fun installed(packageName: String) = packageName == "app.revanced.android.gms"
        override fun exempt(packageName: String) = packageName in exempt
        override suspend fun channelReady() = true
        override suspend fun send(command: String): CommandDelivery {
            sent += command
            if (takes) exempt += "app.revanced.android.gms"
            return CommandDelivery.Answered(if (takes) "Added: app.revanced.android.gms" else "denied")
        }
    }

    @Test
    fun addsTheInstalledForkOnceAndLeavesAFailureAlone() = runBlocking {
        val ok = Ports(takes = true)
        val keeper = GmsCoreExemptionKeeper(ok)
        keeper.check(ExemptionTrigger.CHANNEL_READY, now = 0L, at = 0L)
        val records = keeper.dump().records
        assertEquals(ExemptionAction.ADDED, records.getValue("app.revanced.android.gms").action)
        assertEquals(ExemptionAction.NOTHING_TO_DO, records.getValue("com.mgoogle.android.gms").action)
        // The package name is single-quoted inside the dumpsys command.
        assertEquals(listOf("dumpsys deviceidle whitelist +'app.revanced.android.gms'"), ok.sent)
        // Once the package is exempt, a foreground check a second later does nothing and returns
        // false.
        assertFalse(keeper.check(ExemptionTrigger.FOREGROUND, now = 1_000L, at = 1_000L))

        val refused = Ports(takes = false)
        val stubborn = GmsCoreExemptionKeeper(refused)
        stubborn.check(ExemptionTrigger.CHANNEL_READY, now = 0L, at = 0L)
        stubborn.check(ExemptionTrigger.FOREGROUND, now = 120_000L, at = 120_000L)
        assertEquals(ExemptionAction.FAILED, stubborn.dump().records.getValue("app.revanced.android.gms").action)
        // The refused add was sent once, and the foreground check two minutes later did not retry
        // it.
        assertEquals(1, refused.sent.size)
    }
}
