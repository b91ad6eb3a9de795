/*
 * Checks that WindowRun.run turns a window set and amount into one write per door through a
 * WindowPort. The fake port reports standstill, never waits, and answers each write as dispatched
 * with no evidence, so only the list of writes is tested.
 */
package dev.landarex.core.safety

import dev.landarex.core.car.WriteOutcome
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WindowRunTest {

    /** Records every write; reads nothing, so no door is judged. */
    private class RecordingPort : WindowPort {
        val writes = mutableListOf<Pair<String, Int>>()

        override suspend fun read(key: String): Double? = null

        override suspend fun write(command: String, action: Int, positionParam: Int): WriteReport {
            writes += command to action
            // getValue throws if WindowRun writes a command that WriteTable lacks.
            val entry = WriteTable.BY_ACTION.getValue(command)
            return WriteReport.Dispatched(command, action, entry.address, 0, WriteOutcome.REAL, Verification.NO_EVIDENCE)
        }

        override suspend fun speed(): Double? = 0.0

        override suspend fun pause(millis: Long) = Unit
    }

    @Test
    fun aWindowSetWritesTheCommandOfEachOfItsDoorsAndNoOther() = runBlocking {
        val front = RecordingPort()
        WindowRun.run(WindowRequest(WindowSet.FRONT, WindowAmount.Close), front)
        // Close is written as action 2, front left before front right.
        assertEquals(listOf("window.fl.command" to 2, "window.fr.command" to 2), front.writes)
        // The front regulators' addresses on the bodywork device.
        assertEquals(
            listOf(1125122104, 1125122107),
            front.writes.map { WriteTable.BY_ACTION.getValue(it.first).address.fid },
        )

        val driver = RecordingPort()
        WindowRun.run(WindowRequest(WindowSet.DRIVER, WindowAmount.Close), driver)
        // DRIVER writes only the front-left window.
        assertEquals(listOf("window.fl.command" to 2), driver.writes)
    }
}
