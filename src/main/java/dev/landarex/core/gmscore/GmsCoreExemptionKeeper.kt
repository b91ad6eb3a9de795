package dev.landarex.core.gmscore

import dev.landarex.core.shell.CommandDelivery
import dev.landarex.core.shell.ShellCommand
import java.util.concurrent.CancellationException

/**
 * Keeps the GmsCore packages on the device-idle whitelist. The rule is [GmsCoreExemption]; this is
 * the memory and the plumbing around it.
 *
 * No Android types are used here. Everything device-facing goes through [ExemptionPorts].
 *
 * A run that leaves packages waiting is not marked as finished, so the next check tries again.
 */
class GmsCoreExemptionKeeper(private val ports: ExemptionPorts) {

  /** Packages whose add failed during this process. Kept in memory only, so a new start tries them again. */
  private val failedThisStart = mutableSetOf<String>()

  /**
   * Null until a run ends with nothing left waiting; after that it is the time the minimum gap is
   * measured from.
   */
  private var lastFinishedAt: Long? = null

  /**
   * Always replaced whole through copy() and never changed in place, so dump() returns one
   * complete snapshot.
   */
  @Volatile
  private var snapshot = GmsCoreExemptionDump()

  /** Run the check for [trigger] when the minimum gap has passed; false means skipped outright. */
  suspend fun check(trigger: ExemptionTrigger, now: Long, at: Long): Boolean {
    if (!GmsCoreExemption.due(lastFinishedAt, now)) return false

    // Observe every package once; the decisions and records below all use this snapshot.
    val seen = GmsCoreExemption.PACKAGES.associateWith { packageName -> observe(packageName) }
    // A copy, so the published snapshot keeps its old records until the new one is assigned below.
    val records = snapshot.records.toMutableMap()
    for ((packageName, seenItem) in seen) {
      val need = GmsCoreExemption.decide(seenItem, packageName in failedThisStart)

      // Not installed, or already exempt: nothing to ask, nothing for the user to chase.
      when (need) {
        Need.NOT_INSTALLED, Need.ALREADY_EXEMPT ->
          records[packageName] = ExemptionRecord(
            packageName = packageName,
            installed = seenItem.installed,
            exemptBefore = seenItem.exempt,
            exemptAfter = seenItem.exempt,
            action = ExemptionAction.NOTHING_TO_DO,
            atMillis = at,
          )

        // Already failed during this start: its record stays as it is.
        Need.FAILED_THIS_START -> Unit

        // Handled by add() below.
        Need.ADD -> Unit
      }
    }

    val pending = GmsCoreExemption.toAdd(seen, failedThisStart)
    // When nothing needs adding, the channel is not asked whether it is ready.
    val stillPending = if (pending.isEmpty()) emptyList() else add(pending, seen, records, at)

    snapshot = snapshot.copy(
      lastCheckMillis = at,
      lastTrigger = trigger,
      waiting = stillPending.isNotEmpty(),
      records = records,
    )

    // Only a run with nothing left waiting counts as finished; otherwise the next check retries.
    if (stillPending.isEmpty()) lastFinishedAt = now
    return true
  }

  /** Adds each of [todo] to the whitelist. If the channel is not ready or a command is not
   * delivered, the remaining names are recorded as waiting and returned; otherwise the result is
   * empty. */
  private suspend fun add(
    todo: List<String>,
    observed: Map<String, Seen>,
    records: MutableMap<String, ExemptionRecord>,
    at: Long,
  ): List<String> {
    // If the channel is not ready, every name is recorded as WAITING with no reason and none
    // counts as failed, so all are tried again next check.
    if (!ports.channelReady()) return fail(todo, observed, records, at, reason = null)

    for ((index, packageName) in todo.withIndex()) {
      val record = try {
        val delivery = ports.send(ShellCommand.deviceIdleWhitelistAdd(packageName))

        // A late answer still carries its partial output and the bound it waited for.
        val rawAnswer: String
        // Null means the answer came in time; otherwise this is the bound it ran past.
        val waited: Long?
        when (delivery) {
          is CommandDelivery.NotDelivered -> return fail(todo.drop(index), observed, records, at, delivery.reason)
          is CommandDelivery.Answered -> { rawAnswer = delivery.output; waited = null }
          is CommandDelivery.Late -> { rawAnswer = delivery.partialOutput; waited = delivery.boundMillis }
        }

        // Success is decided by reading the whitelist back, not by parsing the answer.
        if (ports.exempt(packageName)) {
          record(packageName, observed, ExemptionAction.ADDED, at, reason = null, attempted = true)
        } else {
          // The trimmed answer becomes the reason, cut to EVIDENCE_LIMIT, so a 500-character
          // answer keeps its first 300.
          record(packageName, observed, ExemptionAction.FAILED, at, rawAnswer.trim(), waited = waited)
        }
      } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine is not recorded as a failed add.
        throw e
      } catch (e: Exception) {
        record(packageName, observed, ExemptionAction.FAILED, at, thrown(e), terminal = true)
      }

      // FAILED names are not retried until the process starts again; WAITING names are retried on
      // the next check.
      if (record.action == ExemptionAction.FAILED) failedThisStart.add(packageName)
      records[packageName] = record
    }
    // Every name got an answer, so nothing waits, even if some adds failed.
    return emptyList()
  }

  private fun fail(
    todo: List<String>,
    observed: Map<String, Seen>,
    records: MutableMap<String, ExemptionRecord>,
    at: Long,
    reason: String?,
  ): List<String> {
    for (packageName in todo) {
      records[packageName] = record(packageName, observed, ExemptionAction.WAITING, at, reason)
    }
    return todo
  }

  private fun observe(packageName: String): Seen {
    val installed = ports.installed(packageName)
    // A package that is not installed always reads as not exempt.
    return Seen(installed, exempt = installed && ports.exempt(packageName))
  }

  private fun record(
    packageName: String,
    observed: Map<String, Seen>,
    action: ExemptionAction,
    at: Long,
    reason: String?,
    attempted: Boolean = false,
    waited: Long? = null,
    terminal: Boolean = false,
  ): ExemptionRecord {
    // Installed and exempt come from the snapshot the decision was made on.
    val seen = observed[packageName] ?: Seen.ABSENT
    return ExemptionRecord(
      packageName = packageName,
      installed = seen.installed,
      exemptBefore = seen.exempt,
      exemptAfter = attempted,
      action = action,
      atMillis = at,
      // Stored evidence is bounded.
      evidence = reason?.take(EVIDENCE_LIMIT),
      lateAfterMillis = waited,
      threw = terminal,
    )
  }

  private fun thrown(e: Exception): String = "${e.javaClass.simpleName}: ${e.message}"

  /** The latest snapshot of the check results. */
  fun dump(): GmsCoreExemptionDump = snapshot

  /** Records a problem and when it happened; the description is bounded. */
  fun problem(at: Long, description: String) {
    // Records and the finish time are left untouched.
    snapshot = snapshot.copy(problemAtMillis = at, problem = description.take(EVIDENCE_LIMIT))
  }

  private companion object {
    /** Maximum length of stored reasons and problem descriptions. */
    const val EVIDENCE_LIMIT = 300
  }
}
