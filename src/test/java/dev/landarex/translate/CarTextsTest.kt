/*
 * Runs a car-text harvest end to end through the helper. The rig's head installs one package with
 * two strings, and the supervisor converges the helper. CarTextsPort.harvest then reads that
 * package back, reporting its text count, a note for each package and the raw lines.
 */
package dev.landarex.translate

import dev.landarex.AppGraph
import dev.landarex.car.CarLinkRig
import dev.landarex.core.translate.CarTextsNote
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The car's stock texts are collected from the installed packages' resource tables by the
 * helper (from behind the CAR_TEXTS gate: CarTextsPort, which CarTextsViewModel.collect calls).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceManagerStub::class])
class CarTextsTest {

    private val rig = CarLinkRig()

    @After fun close() = rig.close()

    @Test
    fun collectsTheTextsOfTheCarsPackages() {
        // The head must accept new keys, and the forced converge must report true, before any
        // harvest is pumped.
        rig.head.allowNewKeys = true
        rig.head.install("com.byd.standin", mapOf("title" to "Stand-in title", "ok" to "OK"))
        assertTrue(pump { rig.supervisor.converge(force = true) })

        val harvest = pump { AppGraph.get<CarTextsPort>().harvest(emptySet()) }

        // The cast throws on any other outcome; texts is expected to be 2 because the installed
        // map holds two entries.
        harvest as CarTextsHarvest.Ok
        assertEquals(2, harvest.summary.texts)
        assertEquals(CarTextsNote.READ, harvest.summary.packages.single { it.name == "com.byd.standin" }.note)
        assertTrue(harvest.lines.joinToString("\n"), harvest.lines.any { "Stand-in title" in it })
    }
}
