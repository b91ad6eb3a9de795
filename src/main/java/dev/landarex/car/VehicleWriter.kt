package dev.landarex.car

import android.content.Context
import android.util.Log
import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.safety.ApprovedWrite
import dev.landarex.core.safety.ClimateKey
import dev.landarex.core.safety.ClimateKeyPort
import dev.landarex.core.safety.ClimateKeyResult
import dev.landarex.core.safety.ClimateKeyRun
import dev.landarex.core.safety.CommandFamily
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.safety.PositionVerifier
import dev.landarex.core.safety.PulseOutcome
import dev.landarex.core.safety.PulsePort
import dev.landarex.core.safety.PulseRun
import dev.landarex.core.safety.SpeedGate
import dev.landarex.core.safety.Verification
import dev.landarex.core.safety.WindowPort
import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.safety.WindowRun
import dev.landarex.core.safety.WindowRunResult
import dev.landarex.core.safety.WindowScale
import dev.landarex.core.safety.WriteAuditRecord
import dev.landarex.core.safety.WriteDecision
import dev.landarex.core.safety.WriteEntry
import dev.landarex.core.safety.WritePolicy
import dev.landarex.core.safety.WritePulse
import dev.landarex.core.safety.WriteRefusal
import dev.landarex.core.safety.WriteReport
import dev.landarex.core.safety.WriteTable
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.licence.LicenceGate
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The last step from a decided write to the car.
 *
 * Every attempt is recorded in the write audit as pending before anything else happens, and
 * settled once its report is known.
 *
 * **Licence first.**  A device that is not licensed gets its write refused with that reason,
 * before any other rule runs.
 */
class VehicleWriter(
    context: Context,
    private val supervisor: HelperSupervisor,
    private val vehicle: VehicleRepository,
    private val addressBook: AddressBook,
    private val gate: LicenceGate,
) {
    private val auditFile = File(context.filesDir, "write-audit.log")
    /**
     * Seeded from the wall clock in milliseconds, then raised by one per record, so numbers are
     * unique within this process and a new process starts from the current time.
     */
    private val sequence = AtomicLong(System.currentTimeMillis())
    private val recent = ArrayList<WriteAuditRecord>()

    /**
     * One writer at a time: [perform] and [performWindows] both take this lock, and hold it
     * until the outcome of their writes has been recorded.
     */
    private val burstMutex = Mutex()

    /** The current speed, as the car reports it for acting on. */
    private suspend fun actingSpeed(): Double? =
        vehicle.valuesForActing(listOf("speedKmh"))["speedKmh"]

    /**
     * Append to the in-memory history FIRST, then to disk (best effort). A failure to write the
     * file is logged and otherwise ignored.
     */
    private fun append(record: WriteAuditRecord) {
        synchronized(recent) {
            recent.add(record)
            // Keeps at most MAX_RECENT records, dropping the oldest first.
            while (recent.size > MAX_RECENT) recent.removeAt(0)
        }
        // The record is already in memory, so recentAudit shows it even if the file write fails.
        runCatching { auditFile.appendText(record.toLine() + "\n") }
            .onFailure { Log.w(TAG, "could not append to the write audit log", it) }
    }

    /**
     * Send an approved write. Key-driven and pulsed entries take their own paths; everything
     * else is one write through the helper.
     *
     * A single write (not part of a window run) is sampled before and verified after, and a
     * single window write pauses briefly before returning, whatever its outcome.
     */
    private suspend fun dispatch(
        decision: WriteDecision.Approved,
        single: Boolean,
        origin: CommandOrigin,
    ): WriteReport = withContext(NonCancellable) {
        val write = decision.write
        // A key takes precedence over a pulse. Both paths return before the try, so they skip
        // sampling, verification and the 150 ms window pause.
        write.entry.key?.let { return@withContext pressKey(write, it) }
        write.entry.pulse?.let { return@withContext pulsed(write, it, origin) }
        try {
            val helper = supervisor.helperFor(HelperOp.WRITE_ONE)
                ?: return@withContext WriteReport.Refused(
                    write.entry.action, write.value, WriteRefusal.HELPER_UNREACHABLE,
                    say(Wording.WRITE_HELPER_UNREACHABLE),
                )
            val before = if (single) samplePosition(write.entry.positionParam) else null
            // A thrown error and a null result both end as the same refusal, worded as an
            // incomplete transaction.
            val statuses = try {
                helper.writeOne(write.address.device, write.address.fid, write.value)
            } catch (e: Throwable) {
                Log.w(TAG, "write transaction failed", e)
                null
            } ?: return@withContext WriteReport.Refused(
                write.entry.action, write.value, WriteRefusal.HELPER_UNREACHABLE,
                say(Wording.WRITE_TRANSACTION_INCOMPLETE),
            )
            // An empty status list is classified as Int.MIN_VALUE, the same marker used for an
            // unknown reading.
            val status = statuses.firstOrNull() ?: Int.MIN_VALUE
            val outcome = WriteOutcome.classify(status)
            val verification =
                if (single) verify(write.entry, outcome, before, write.value) else Verification.NO_EVIDENCE
            WriteReport.Dispatched(
                action = write.entry.action,
                value = write.value,
                address = write.address,
                status = status,
                outcome = outcome,
                verification = verification,
            )
        } finally {
            // Runs on every exit from the try, including the helper-unreachable refusal, and is
            // not cut short by cancellation.
            if (single && isWindow(write.entry)) delay(150L)
        }
    }

    /**
     * Same refusal and wording as dispatch uses when no helper is available.
     */
    private fun helperUnreachable(write: ApprovedWrite): WriteReport = WriteReport.Refused(
        write.entry.action, write.value, WriteRefusal.HELPER_UNREACHABLE,
        say(Wording.WRITE_HELPER_UNREACHABLE),
    )

    /**
     * Both window families count, for the 150 ms pause after a single write.
     */
    private fun isWindow(entry: WriteEntry): Boolean =
        entry.family == CommandFamily.WINDOW_COMMAND || entry.family == CommandFamily.WINDOW_POSITION

    /** A key-driven write: pressed through the helper until the key reports the asked state. */
    private suspend fun pressKey(write: ApprovedWrite, key: ClimateKey): WriteReport {
        val helper = supervisor.helperFor(HelperOp.CLIMATE_KEY)
            ?: return helperUnreachable(write)
        val port = object : ClimateKeyPort {
            override suspend fun pause(millis: Long) = delay(millis)

            override suspend fun press(key: ClimateKey, value: Int) {
                helper.climateKeyPress(key.wire, value)
            }

            // A failed or unknown reading is no reading.
            override suspend fun state(key: ClimateKey): Int? =
                runCatching { helper.climateKeyState(key.wire) }
                    .getOrNull()
                    ?.takeIf { it != Int.MIN_VALUE }
        }
        return when (ClimateKeyRun.run(key, write.value, port)) {
            // The key is reporting the state that was asked for.
            ClimateKeyResult.DONE, ClimateKeyResult.ALREADY_SET ->
                readBackReport(write, 1, Verification.CONFIRMED)
            // The press was sent and the state did not change.
            ClimateKeyResult.NOT_CHANGED ->
                readBackReport(write, -1, Verification.CONTRADICTED)
            // The key state could not be read, so the result is reported the same way as an
            // unreachable helper.
            ClimateKeyResult.NOT_READ ->
                helperUnreachable(write)
            ClimateKeyResult.NOT_AVAILABLE ->
                WriteReport.Refused(
                    write.entry.action, write.value, WriteRefusal.NOT_AVAILABLE_NOW,
                    say(Wording.VOICE_REFUSE_DUAL_UNAVAILABLE),
                )
            ClimateKeyResult.NOT_SUPPORTED ->
                WriteReport.Refused(
                    write.entry.action, write.value, WriteRefusal.NOT_PROVEN_ON_THIS_FIRMWARE,
                    say(Wording.VOICE_REFUSE_MIRRORS_NOT_VERIFIED),
                )
        }
    }

    /**
     * A pulsed command: written, then released, and judged by the position the car reports
     * afterwards.
     */
    private suspend fun pulsed(
        write: ApprovedWrite,
        pulse: WritePulse,
        origin: CommandOrigin,
    ): WriteReport {
        val helper = supervisor.helperFor(HelperOp.WRITE_ONE)
            ?: return helperUnreachable(write)

        val port = object : PulsePort {
            override suspend fun pause(millis: Long) = delay(millis)

            override suspend fun state(): Int? =
                samplePosition(write.entry.positionParam)?.toInt()

            override suspend fun write(value: Int): Int? =
                helper.writeOne(write.address.device, write.address.fid, value)
                    ?.let { it.firstOrNull() ?: Int.MIN_VALUE }
        }

        // A pulse that went out is recorded with its release value and status, with no
        // evidence either way.
        val result = PulseRun.run(write.value, pulse, port)
        // Only these two outcomes put a write on the wire. The release write gets its own settled
        // record under a fresh sequence number, alongside the attempt record that the caller
        // settles.
        if (result.outcome == PulseOutcome.DONE || result.outcome == PulseOutcome.NOT_REACHED) {
            val status = result.releaseStatus ?: Int.MIN_VALUE
            val dispatched = WriteReport.Dispatched(
                action = write.entry.action,
                value = pulse.release,
                address = write.address,
                status = status,
                outcome = WriteOutcome.classify(status),
                verification = Verification.NO_EVIDENCE,
            )
            append(
                WriteAuditRecord.settled(
                    sequence.incrementAndGet(), System.currentTimeMillis(), dispatched, origin,
                ),
            )
        }

        return when (result.outcome) {
            // The car reports the state that was asked for, whether the pulse moved it or it
            // was already there.
            PulseOutcome.DONE, PulseOutcome.ALREADY_SET ->
                readBackReport(write, 1, Verification.CONFIRMED)
            // The pulse was sent and the car did not reach the asked state.
            PulseOutcome.NOT_REACHED ->
                readBackReport(write, -1, Verification.CONTRADICTED)
            // Nothing was sent.
            PulseOutcome.NOT_READ -> WriteReport.Refused(
                write.entry.action, write.value, WriteRefusal.NOT_CONFIRMED_ON_THIS_CAR,
                say(Wording.VOICE_REFUSE_NOT_SUPPORTED),
            )
        }
    }

    /** A dispatched report for a write whose result was read back from the car. */
    private fun readBackReport(
        write: ApprovedWrite,
        status: Int,
        verification: Verification,
    ): WriteReport = WriteReport.Dispatched(
        action = write.entry.action,
        value = write.value,
        address = write.address,
        status = status,
        outcome = WriteOutcome.classify(status),
        verification = verification,
    )

    /** One position reading, or nothing. A failed read is no reading — never a failed write. */
    private suspend fun samplePosition(positionParam: String?): Double? {
        // An entry without a position parameter has nothing to sample.
        positionParam ?: return null
        return runCatching { vehicle.readOnce(listOf(positionParam))[positionParam] }
            .getOrNull()
            ?.valueOrNull()
    }

    private suspend fun speedFor(action: String, value: Int, secondValue: Int?): Double? {
        val entry = WriteTable.BY_ACTION[action] ?: return null
        // Only writes with a speed limit need the speed.
        SpeedGate.limitFor(WritePolicy.subjectFor(entry, value, secondValue)) ?: return null
        return actingSpeed()
    }

    /**
     * Decide about the position this write asked for, from the readings before and after it.
     *
     * The target is only compared against when the position address is in the address book.
     */
    private suspend fun verify(
        entry: WriteEntry,
        outcome: WriteOutcome,
        before: Double?,
        value: Int,
    ): Verification {
        val param = entry.positionParam ?: return Verification.NO_EVIDENCE
        // Only a REAL outcome is verified. Any other outcome returns at once, without the 2 s
        // wait.
        if (outcome != WriteOutcome.REAL) return Verification.NO_EVIDENCE

        // Give the car time to react before reading again.
        delay(VERIFY_DELAY_MS)
        val after = samplePosition(param)

        val target = PositionVerifier.comparableTarget(entry.family, value)
        // The target is passed on only when it is comparable and the position address is in the
        // address book snapshot. Otherwise the verifier gets null.
        val trusted = if (target == null) null else addressBook.snapshot()[param]
        return PositionVerifier.verify(outcome, before, after, if (trusted == null) null else target)
    }

    /**
     * Decide and send ONE attempt, recorded as pending first. Returns the attempt's audit
     * sequence number with its report.
     */
    private suspend fun writeOnce(
        action: String,
        value: Int,
        origin: CommandOrigin,
        userConfirmed: Boolean,
        single: Boolean,
        secondValue: Int? = null,
        refusedBeforeDecision: WriteReport.Refused? = null,
    ): Pair<Long, WriteReport> {
        val at = System.currentTimeMillis()
        // The pending record is written before any check. An action missing from WriteTable is
        // recorded with null device and fid.
        val licensed = gate.allows(GatedEntry.CAR_WRITE)
        val entry = WriteTable.BY_ACTION[action]
        val seq = sequence.incrementAndGet()
        append(
            WriteAuditRecord.pending(
                seq, at, action, value, origin, entry?.device, entry?.fid,
            ),
        )

        // The licence comes first, before any rule runs.
        if (!licensed) {
            return seq to WriteReport.Refused(
                action, value,
                WriteRefusal.NOT_LICENSED, say(Wording.WRITE_NOT_LICENSED),
            )
        }
        // An attempt refused before the decision is recorded as it is; no rule runs on it.
        refusedBeforeDecision?.let { return seq to it }

        val speed = speedFor(action, value, secondValue)
        val decision = WritePolicy.decide(action, value, speed, origin, userConfirmed, windowPercent = secondValue)
        val report = when (decision) {
            is WriteDecision.Refused ->
                WriteReport.Refused(decision.action, decision.value, decision.reason, decision.detail)
            is WriteDecision.Approved -> dispatch(decision, single, origin)
        }
        return seq to report
    }

    /** The one licence question every write path asks — so it is asked the same way. */
    fun licensed(): Boolean = gate.allows(GatedEntry.CAR_WRITE)

    /** One write, decided, sent and settled in the audit under the writer lock. */
    suspend fun perform(
        action: String,
        value: Int,
        origin: CommandOrigin = CommandOrigin.USER,
        confirmed: Boolean = false,
    ): WriteReport = burstMutex.withLock {
        // true marks this as a single write: sampled before, verified after, and paused 150 ms if
        // it is a window write.
        val (seq, report) = writeOnce(action, value, origin, confirmed, true)
        // Settled after writeOnce returns, so every attempt has both a pending and a settled
        // record, including refusals.
        append(WriteAuditRecord.settled(seq, System.currentTimeMillis(), report, origin))
        report
    }

    /**
     * A window request, run as a series of attempts under the writer lock. Each attempt goes
     * through [writeOnce] and is settled in the audit once the run has finished.
     */
    suspend fun performWindows(
        request: WindowRequest,
        origin: CommandOrigin,
        confirmed: Boolean,
        learned: WindowScale,
    ): WindowRunResult = burstMutex.withLock {
        withContext(NonCancellable) {
            // Read once for the whole run. When unlicensed, readings and speed come back as
            // nothing, while every write still passes through writeOnce and is refused there as
            // NOT_LICENSED.
            val licensed = gate.allows(GatedEntry.CAR_WRITE)
            // Audit sequence numbers of the attempts, in the order they were made.
            val ids = ArrayList<Long>()
            val port = object : WindowPort {
                override suspend fun pause(millis: Long) = delay(millis)

                override suspend fun read(positionParam: String): Double? =
                    if (licensed) samplePosition(positionParam) else null

                override suspend fun speed(): Double? =
                    if (licensed) actingSpeed() else null

                override suspend fun write(action: String, value: Int, secondValue: Int): WriteReport {
                    // Not single, so an attempt here gets no sample before, no verification after
                    // and no 150 ms pause. The run does its own pausing through pause.
                    val (seq, report) = writeOnce(action, value, origin, confirmed, false, secondValue)
                    ids.add(seq)
                    return report
                }

                override suspend fun refused(refused: WriteReport.Refused): WriteReport {
                    val (seq, report) = writeOnce(
                        refused.action, refused.value, origin, confirmed, false,
                        refusedBeforeDecision = refused,
                    )
                    ids.add(seq)
                    return report
                }
            }
            val result = WindowRun.run(request, port, learned, origin, confirmed)
            result.attempts.forEachIndexed { index, attempt ->
                append(WriteAuditRecord.settled(ids[index], System.currentTimeMillis(), attempt.report, origin))
            }
            result
        }
    }

    /** The most recent audit records, oldest first. */
    fun recentAudit(): List<WriteAuditRecord> = synchronized(recent) { recent.toList() }

    private companion object {
        /**
         * Bound on the in-memory history returned by recentAudit.
         */
        const val MAX_RECENT = 50
        const val TAG = "VehicleWriter"
        /**
         * The wait between a write and its verifying read, in milliseconds.
         */
        const val VERIFY_DELAY_MS = 2000L
    }
}
