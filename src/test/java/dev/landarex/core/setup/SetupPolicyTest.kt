/*
 * Checks SetupPolicy.needsRun. A success holds only while both the firmware and the app build
 * match, and a recorded failure asks for another run even on the same firmware. A run in progress
 * asks for none.
 */
package dev.landarex.core.setup

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SetupPolicyTest {

    @Test
    fun aRecordedRunStandsOnlyForTheFirmwareAndBuildItRanOn() {
        val done = SetupState.Succeeded("fw-1", "app-1", 1_000L, 900, 850, 120, 130, 14)
        assertFalse(SetupPolicy.needsRun(done, "fw-1", "app-1"))
        assertTrue(SetupPolicy.needsRun(done, "fw-2", "app-1"))
        assertTrue(SetupPolicy.needsRun(done, "fw-1", "app-2"))
        assertTrue(SetupPolicy.needsRun(SetupState.Failed("fw-1", 1_000L, SetupFailure.NO_HELPER), "fw-1", "app-1"))
        assertFalse(SetupPolicy.needsRun(SetupState.Running(SetupStage.READING_CATALOGUE), "fw-1", "app-1"))
    }
}
