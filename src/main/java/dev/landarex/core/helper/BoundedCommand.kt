package dev.landarex.core.helper

import dev.landarex.core.net.ServerUrls
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Runs external commands under a wall-clock bound — the command-line counterpart of [awaitBlocking].
 *
 * On expiry the command itself is forcibly destroyed, not just abandoned. Its combined output is read
 * by a daemon thread and capped, and the bound does not depend on that thread finishing.
 */
internal object BoundedCommand {

    const val START_BOUND_MS: Long = 4000

    const val READ_BOUND_MS: Long = 2000

    const val RESOLVE_BOUND_MS: Long = 2500

    const val WRITE_BOUND_MS: Long = 2000

    /** The most output kept from a command by default. */
    const val OUTPUT_BOUND_CHARS: Int = 4096

    private const val NANOS_PER_MILLI = 1_000_000L

    // How long to wait for a killed process to exit and for the output reader to finish.
    private const val READER_JOIN_MS = 250L

    private const val BUFFER_CHARS = 512

    /**
     * Where [program] runs from: a `/system/bin/` program from the directory the setting
     * `landarex.server.system-bin` names (ServerUrls), else as given.
     */
    private fun located(program: String): String =
        if (program.startsWith("/system/bin/")) ServerUrls.of("system-bin", "/system/bin") + program.removePrefix("/system/bin") else program

    /**
     * nanoTime is monotonic, so wall-clock changes cannot skew this. For example, 2_500_000_000 ns
     * elapsed is 2500 ms.
     */
    private fun elapsedMillis(startNanos: Long): Long =
        (System.nanoTime() - startNanos) / NANOS_PER_MILLI

    /**
     * Runs [argv] and waits at most [timeoutMillis]. The timeout is a required parameter with no
     * default, and it must be positive.
     */
    fun run(argv: List<String>, timeoutMillis: Long, maxChars: Int = OUTPUT_BOUND_CHARS): CommandResult {
        // Bad arguments throw, but a failure to start is returned as a result instead.
        require(argv.isNotEmpty()) { "a command needs at least its program" }
        require(timeoutMillis > 0) { "a command must be bounded" }
        val startNanos = System.nanoTime()

        val process = try {
            // Combined, not two readers: stdout and stderr share one pipe.
            ProcessBuilder(listOf(located(argv[0])) + argv.drop(1)).redirectErrorStream(true).start()
        } catch (e: IOException) {
            // The command never started: there is no exit code, it did not time out, and [failure]
            // holds the exception class and message.
            return CommandResult(argv, null, "", timedOut = false, startFailure = "${e.javaClass.name}: ${e.message}", elapsedMillis(startNanos), timeoutMillis)
        } catch (e: SecurityException) {
            return CommandResult(argv, null, "", timedOut = false, startFailure = "${e.javaClass.name}: ${e.message}", elapsedMillis(startNanos), timeoutMillis)
        }

        // No input is fed. Closing stdin keeps a child that reads it from waiting forever.
        runCatching { process.outputStream.close() }

        // The reader is started before the wait. Otherwise a child that writes more than the pipe buffer
        // holds could block on the full pipe and never exit.
        //
        // Only [maxChars] are ever kept: past that the output is still read but discarded, so a chatty
        // child neither blocks nor fills memory.
        val captured = StringBuilder()
        // [captured] is both the buffer and the lock shared with this thread.
        val reader = Thread({ drain(process.inputStream, captured, maxChars) }, "helper-command-output").apply {
            isDaemon = true
            start()
        }

        // An interrupted wait is reported as the command not finishing in time.
        var wasInterrupted = false
        val remaining = timeoutMillis
        // waitFor returns false if the command is still running when [remaining] runs out.
        val exitedInTime = try {
            process.waitFor(remaining, TimeUnit.MILLISECONDS)
        } catch (interrupted: InterruptedException) {
            // Remembered, and the interrupt flag is restored before returning so the caller still sees it.
            wasInterrupted = true
            false
        }

        // In the worst case the call takes about timeoutMillis + 2 × READER_JOIN_MS after start,
        // e.g. 2000 + 500 = 2500 ms.
        if (!exitedInTime) {
            // Kill, then bound the second wait as well.
            process.destroyForcibly()
            // An interrupt during this wait must not escape, so the result is still built.
            runCatching { process.waitFor(READER_JOIN_MS, TimeUnit.MILLISECONDS) }
        }
        // The reader is a DAEMON thread so that it cannot keep this process alive; the join below
        // cannot stall the caller by more than [READER_JOIN_MS].
        runCatching { reader.join(READER_JOIN_MS) }
        // The capture is shared with the reader, so it is read under the same lock.
        val output = synchronized(captured) { captured.toString() }
        if (wasInterrupted) Thread.currentThread().interrupt()

        // exitCode is set only when the command exited in time, so a killed one reports null even
        // once it has died. failure is null for every started command.
        return CommandResult(
            argv = argv,
            exitCode = if (exitedInTime) process.exitValue() else null,
            output = output,
            timedOut = !exitedInTime,
            startFailure = null,
            elapsedMillis = elapsedMillis(startNanos),
            boundMillis = timeoutMillis,
        )
    }

    private fun drain(stream: InputStream, captured: StringBuilder, maxChars: Int) {
        // Read errors, such as the stream closing after a kill, end the drain quietly and keep
        // what was already captured.
        runCatching {
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                val buffer = CharArray(BUFFER_CHARS)
                while (true) {
                    val read = reader.read(buffer)
                    // A result of -1 means end of stream, once the child's output side is closed.
                    if (read < 0) break
                    synchronized(captured) {
                        // With maxChars 4096, 4000 kept and 512 read, only 96 are appended. Once
                        // room reaches 0, nothing more is appended.
                        val room = maxChars - captured.length
                        if (room > 0) captured.append(buffer, 0, minOf(room, read))
                    }
                    // The remainder is read — the child must not block on a full pipe — and discarded.
                }
            }
        }
    }
}
