/*
 * Checks the three outcomes of RemoteProtocol.parsePoll and checks RemoteDedupe, which remembers
 * run command ids up to a fixed capacity.
 */
package dev.landarex.core.remote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A command from the licence server is read strictly and runs once. */
class RemoteProtocolTest {
    @Test
    fun pollIsParsedAndACommandRunsOnce() {
        val poll = RemoteProtocol.parsePoll("""{"command":{"id":"c-1","type":"climate.setTemp","params":{"temp":22},"expiresAt":100}}""")
        val command = (poll as PollOutcome.Command).command
        assertEquals(RemoteCommandType.CLIMATE_SET_TEMP, command.commandType)
        assertEquals(22, command.intParam("temp"))
        // expiresAt is given in seconds and becomes milliseconds, so 100 gives 100000.
        assertEquals(100_000L, command.expiresAtMs)
        assertEquals(PollOutcome.Nothing, RemoteProtocol.parsePoll("""{"command":null}"""))
        // An id holding path characters makes the whole command malformed.
        assertEquals(PollOutcome.Malformed, RemoteProtocol.parsePoll("""{"command":{"id":"../x","type":"lock"}}"""))

        val dedupe = RemoteDedupe(capacity = 2)
        assertFalse(dedupe.hasRun("c-1"))
        dedupe.markRun("c-1")
        assertTrue(dedupe.hasRun("c-1"))
        dedupe.markRun("c-2")
        dedupe.markRun("c-3")
        // With a capacity of 2, marking c-2 and c-3 drops c-1, the oldest, so it reads as not run.
        assertFalse(dedupe.hasRun("c-1"))
    }
}
