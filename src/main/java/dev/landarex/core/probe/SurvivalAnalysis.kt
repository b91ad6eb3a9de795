package dev.landarex.core.probe

/**
 * Reads probe logs and states plainly what they show.
 *
 * A gap where the unit SLEPT is not our process dying, and a run whose process died while the unit
 * kept running is not a shutdown. Each session's ending is classified once, in [endings], and
 * everything else reads that classification.
 *
 * This object only ever READS measured values and holds no state of its own.
 */
object SurvivalAnalysis {

    /**
     * A boot-resumed session that began this soon after boot means the unit restarted, so the run
     * before it is read as a power loss.
     */
    private const val SHORT_SURVIVAL_MS = 10 * 60_000L

    private const val SHORT_RUN_MS = 60 * 60_000L

    private fun observe(session: ProbeSession, ending: SessionEnding): ShutdownObservation {
        val samples = session.samples
        // Sessions built by sessions() always hold at least one sample, so last() has something to
        // return for them.
        val last = samples.last()
        // The pivot is the FIRST screen-off sample STRICTLY INSIDE the session. A session that
        // starts with the screen already dark has no pivot: the screen going off was never observed.
        val pivot = samples.indexOfFirst { !it.screenOn }
            .takeIf { it > 0 && it <= samples.lastIndex }
        val screenOffAt = pivot?.let { samples[it].wallMillis }
        // Measure AFTER the pivot, falling back to the whole session when there is none.
        val window = if (pivot != null) samples.subList(pivot, samples.size) else emptyList()
        val scanned = window.ifEmpty { samples }
        val lastOk = scanned.lastOrNull { it.reachability == Reachability.OK }
        return ShutdownObservation(
            screenOffAtMillis = screenOffAt,
            lastAliveAtMillis = last.wallMillis,
            aliveAfterScreenOffMillis = screenOffAt?.let { last.wallMillis - it },
            lastWorkingInternetAtMillis = lastOk?.wallMillis,
            internetAfterScreenOffMillis = if (screenOffAt != null && lastOk != null) {
                lastOk.wallMillis - screenOffAt
            } else null,
            lastTransport = last.transport,
            sentry = last.sentry,
            samplesAfterScreenOff = window.size,
            resolutionMillis = last.intervalMillis ?: 0L,
            evidence = when {
                // PowerLoss with a pivot is BOTH, and PowerLoss without one is UPTIME_RESET. Clean
                // only arrives here with a pivot, so SCREEN_OFF is never given without one.
                ending is SessionEnding.PowerLoss && screenOffAt != null -> ShutdownEvidence.BOTH
                ending is SessionEnding.PowerLoss -> ShutdownEvidence.UPTIME_RESET
                else -> ShutdownEvidence.SCREEN_OFF
            },
            lowerBoundOnly = ending is SessionEnding.Clean,
        )
    }

    /**
     * Called with a smart-cast Clean, this more specific overload wins. It returns null when there
     * is no screen-off pivot, using the same index rule as the other overload.
     */
    private fun observe(session: ProbeSession, clean: SessionEnding.Clean): ShutdownObservation? =
        // A probe that stopped itself but NEVER saw the screen go off is a test that failed to
        // measure, not a shutdown.
        if (session.samples.indexOfFirst { !it.screenOn }.let { it > 0 && it <= session.samples.lastIndex }) {
            // The upcast makes the call resolve to the general overload. Passing `clean` unchanged
            // would select this function again and recurse without end.
            observe(session, clean as SessionEnding)
        } else null

    /**
     * Renders a duration for a person: seconds under a minute, minutes up to two hours, hours and
     * minutes beyond that.
     */
    private fun describe(millis: Long, approximate: Boolean = false): String {
        // The "at least " prefix is for lower bounds, meaning runs the probe ended itself.
        val prefix = if (approximate) "at least " else ""
        // Integer division truncates. 59_999 ms gives 0 minutes and reads "59 seconds". 7_260_000
        // ms is 121 minutes and reads "2 hours 1 minutes".
        val minutes = millis / 60_000
        return when {
            minutes < 1 -> prefix + "${millis / 1_000} seconds"
            minutes < 120 -> prefix + "$minutes minutes"
            else -> "${prefix}${minutes / 60} hours ${minutes % 60} minutes"
        }
    }

    private fun describeObservation(o: ShutdownObservation): String {
        val sentryNote = when (o.sentry) {
            SentryState.ON -> " Sentry mode was ON."
            SentryState.OFF -> " Sentry mode was OFF."
            SentryState.UNKNOWN -> ""
        }
        val resolutionNote = if (o.resolutionMillis > 0) {
            " It stopped between the last heartbeat and ${describe(o.resolutionMillis)} later, " +
                "which is how far apart the samples were."
        } else ""
        // aliveAfter is null only without a pivot. A Clean ending without a pivot is dropped
        // before this point, so the null branch describes a PowerLoss.
        return when (val aliveAfter = o.aliveAfterScreenOffMillis) {
            null ->
                // Screen-off could not be OBSERVED before the unit went down, so no time after the
                // ignition can be stated.
                "The unit LOST POWER, confirmed by its uptime resetting on the next run.$resolutionNote " +
                    "No screen-off was seen before it stopped, so this log cannot say how long that " +
                    "was after the ignition went off -- only that the unit itself stopped.$sentryNote"
            else -> {
                val aliveText = describe(aliveAfter, o.lowerBoundOnly)
                val iconAfter = o.internetAfterScreenOffMillis
                    ?.let { describe(it, o.lowerBoundOnly) }
                    ?: "no working internet was ever proven after that point"
                "After the screen went off, this unit kept running for $aliveText and kept " +
                    "working internet for $iconAfter.$resolutionNote$sentryNote"
            }
        }
    }

    private fun killed(session: ProbeSession) = KilledRun(
        startedAtMillis = session.startedAtMillis,
        lastSampleAtMillis = session.endedAtMillis,
        samples = session.samples.size,
        afterScreenOff = session.samples.any { !it.screenOn },
    )

    fun analyse(samples: List<HeartbeatSample>, intervalMillis: Long, screenOffSeen: Boolean): Analysis {
        val gaps = GapAnalysis.gaps(samples, intervalMillis)
        // A gap that is a SUSPEND is measured, not inferred: the clock that counts it did not
        // advance while the unit slept, so its size IS the time spent asleep.
        val suspends = gaps.filter { it.kind == GapKind.SUSPENDED }
        val wakes = AlarmWake.from(samples)
        val sessions = sessions(samples, intervalMillis)
        val endings = endings(sessions, screenOffSeen)

        val observations = mutableListOf<ShutdownObservation>()
        val kills = mutableListOf<KilledRun>()
        // endings maps sessions one-to-one, so endings[i] belongs to sessions[i].
        sessions.forEachIndexed { i, session ->
            when (val ending = endings[i]) {
                // A break in the log followed by a run whose uptime continued is OUR PROCESS DYING,
                // not the unit -- the unit's uptime survived it.
                is SessionEnding.ProcessKilled -> kills += killed(session)
                is SessionEnding.PowerLoss -> observations += observe(session, ending)
                // A probe that stopped itself only counts if it saw the screen go off.
                is SessionEnding.Clean -> observe(session, ending)?.let(observations::add)
                // The log goes quiet and never comes back, or is still running: no shutdown was
                // confirmed, so deliberately NOT an observation.
                SessionEnding.AbruptUnresolved, SessionEnding.StillRunning -> Unit
            }
        }

        return Analysis(sessions, endings, observations, kills, suspends, wakes)
    }

    /**
     * The caveats a reading needs, generated from what the analysis actually found rather than
     * fixed.
     */
    fun caveats(analysis: Analysis): List<String> = buildList {
        // Both suspend sentences appear only when at least one SUSPENDED gap was found.
        if (analysis.suspends.isNotEmpty()) {
            add(
                "Suspends are measured, not inferred: /proc/uptime does not advance while this unit " +
                    "is asleep, but elapsed-since-boot does, and the difference between them IS the " +
                    "time spent suspended.",
            )
            add(
                "A gap where the unit slept is NOT our process dying. An earlier version of this " +
                    "analysis reported these as kills, which is what produced the mistaken conclusion " +
                    "that the car could not be reached.",
            )
        }
        if (analysis.kills.isNotEmpty()) {
            add(
                "${analysis.kills.size} run(s) ended while the unit itself kept running -- our process " +
                    "died, not the car. Those are NOT counted as shutdowns, because the number they " +
                    "would give is our own process's lifetime.",
            )
            add(
                "Go to DiLink Settings > General > Disable background apps > DriveLab Probe and " +
                    "switch it OFF. OFF means the app is ALLOWED to keep running -- the switch " +
                    "disables the app, not the killing -- which is the opposite of what it sounds " +
                    "like and is where this usually goes wrong.",
            )
        }

        // Observations resting only on an uptime reset have no screen-off pivot; those with one do.
        val resetOnly = analysis.observations.count { it.evidence == ShutdownEvidence.UPTIME_RESET }
        // UPTIME_RESET is counted as reset-only. SCREEN_OFF and BOTH both carry a pivot.
        val pivoted = analysis.observations.count {
            it.evidence == ShutdownEvidence.SCREEN_OFF || it.evidence == ShutdownEvidence.BOTH
        }
        if (resetOnly > 0) {
            add(
                "$resetOnly observation(s) rest on the unit's uptime resetting, which proves it " +
                    "stopped and restarted but gives no pivot for \"how long after the ignition\". " +
                    "That is a property of the hardware, not a gap in the log.",
            )
        }
        if (pivoted > 0) {
            add(
                "$pivoted observation(s) used a screen-off transition as the pivot. Screen-off is a " +
                    "proxy for the ignition going off: this unit does emit one, which is worth knowing.",
            )
        }

        if (analysis.observations.any { it.lowerBoundOnly }) {
            add(
                "At least one run ended because the probe stopped itself to protect the 12 V " +
                    "battery, not because the unit died. Those are lower bounds.",
            )
        }
        // Fewer than three observations, including none, adds this warning.
        if (analysis.observations.size < 3) {
            add(
                "Only ${analysis.observations.size} shutdown(s) observed. The first is often " +
                    "atypical -- leave it running across several.",
            )
        }

        // The earliest boot-resumed session shows how soon after boot the unit lets a third-party
        // app run.
        val resumed = analysis.sessions.filter { it.bootResumed }
        if (resumed.isNotEmpty()) {
            // minOf needs a non-empty list, which the check above guarantees.
            val earliest = resumed.minOf { it.millisSinceBootAtStart }
            add(
                "${resumed.size} session(s) were resumed automatically after a power-on. The earliest " +
                    "began ${describe(earliest)} after boot, which is also how soon " +
                    "this unit lets a third-party app run.",
            )
        }

        // Reachability is summarised over every sample of every session. A null summary adds no
        // line.
        val reach = ReachabilityReport.summarise(analysis.sessions.flatMap { it.samples })
        if (reach != null) add("Outbound proof: $reach")

        // Re-installing the probe STOPS the service, which shows up as a session break followed by
        // a session whose uptime continued.
        add(
            "Re-installing the probe stops the service, so it shows up as a break between sessions. " +
                "A break followed by a session whose uptime CONTINUED is read as our process dying, " +
                "never as a shutdown.",
        )
    }

    /** Splits the samples into sessions, cutting wherever a gap is a reboot or our process being absent. */
    fun sessions(samples: List<HeartbeatSample>, intervalMillis: Long, clockSkewMargin: Int = 5): List<ProbeSession> {
        if (samples.isEmpty()) return emptyList()
        // Samples are put in wall-clock order first, because gaps are classified between
        // neighbours.
        val ordered = samples.sortedBy { it.wallMillis }
        val result = mutableListOf<ProbeSession>()
        var current = mutableListOf<HeartbeatSample>()
        for (sample in ordered) {
            val previous = current.lastOrNull()
            if (previous != null) {
                // Using the larger of the two intervals keeps a change of sampling rate between
                // neighbours from looking like a gap.
                val interval = maxOf(previous.intervalMillis ?: intervalMillis, sample.intervalMillis ?: intervalMillis)
                val gap = GapAnalysis.classify(previous, sample, interval, clockSkewMargin)
                // SUSPENDED gaps do not cut, so one session can span several sleeps.
                if (gap.kind == GapKind.REBOOT || gap.kind == GapKind.PROCESS_ABSENT) {
                    // Cut at EITHER kind: both end the run that was being sampled.
                    result += ProbeSession(current)
                    current = mutableListOf()
                }
            }
            current += sample
        }
        // The run still open at the end is kept as the final session.
        if (current.isNotEmpty()) result += ProbeSession(current)
        return result
    }

    /**
     * Classifies how EVERY session ended, in one pass, so two places can never disagree about which
     * event a session was recording.
     *
     * A session whose unit never became observable again is [SessionEnding.AbruptUnresolved]. It is
     * given no observation, but it is not silently dropped either.
     */
    fun endings(sessions: List<ProbeSession>, screenOffSeen: Boolean): List<SessionEnding> =
        sessions.mapIndexed { index, session ->
            val last = session.samples.last()
            when (last.stopReason) {
                StopReason.RUNNING -> {
                    val next = sessions.getOrNull(index + 1)
                    when {
                        // With no later session, the last run is StillRunning only if
                        // screenOffSeen. Otherwise it is AbruptUnresolved.
                        next == null && screenOffSeen -> SessionEnding.StillRunning
                        next == null -> SessionEnding.AbruptUnresolved
                        // Power loss is read from either signal. The first is uptime going
                        // backwards across the break. The second is the next session being
                        // boot-resumed less than SHORT_SURVIVAL_MS after boot. For example, a
                        // resume 4 minutes after boot is read as PowerLoss, but one 15 minutes
                        // after boot with higher uptime is ProcessKilled.
                        next.samples.first().uptimeSeconds < last.uptimeSeconds ||
                            (next.bootResumed && next.millisSinceBootAtStart < SHORT_SURVIVAL_MS) ->
                            SessionEnding.PowerLoss
                        // The next run CONTINUED past this one's uptime, so the unit kept running:
                        // our process was killed, the unit was not powered off.
                        else -> SessionEnding.ProcessKilled
                    }
                }
                else -> SessionEnding.Clean(last.stopReason)
            }
        }

    /** What the newest shutdown showed, or an honest statement that none has been observed. */
    fun headline(analysis: Analysis): String {
        // Suspends take precedence. When any were found, kills and observations are not used for
        // the headline.
        if (analysis.suspends.isNotEmpty()) {
            val longest = describe(analysis.longestSuspendMillis)
            val asleep = describe(analysis.totalSuspendedMillis)
            // The total is clamped so a negative sum can never be rendered.
            val awake = describe(analysis.suspends.sumOf { it.awakeMillis }.coerceAtLeast(0L))
            val lastWake = AlarmWake.lastDelivered(analysis.wakes)
            // Only the newest wake is checked. It counts as a miss only when that newest one was
            // not delivered.
            val firstMiss = analysis.wakes.lastOrNull()?.takeIf { !it.delivered }
            val wakeNote = when {
                lastWake != null -> {
                    // The size is shown as an absolute value, and the sign picks the word. A
                    // lateness of exactly 0 reads as "late".
                    val late = describe(kotlin.math.abs(lastWake.latenessMillis))
                    val direction = if (lastWake.latenessMillis >= 0) "late" else "early"
                    val reach = if (lastWake.reachable) "completed" else "did not complete"
                    " A scheduled alarm woke it $late $direction, and an outbound request $reach " +
                        "when it came up.${lastWake.reachNote?.let { " $it" } ?: ""}"
                }
                firstMiss != null ->
                    " A scheduled alarm was set and NEVER FIRED -- it was found " +
                        "${describe(kotlin.math.abs(firstMiss.latenessMillis))} overdue when this app " +
                        "next ran. So the unit sleeps in a way we have not yet managed to wake, or the " +
                        "alarm was removed before it could."
                else -> " Whether it can be woken on a schedule has not been tested yet -- that is " +
                    "the wake test on this screen, and it is now the question that matters."
            }
            return "This unit SUSPENDS rather than powering off. Across ${analysis.suspends.size} gap(s) " +
                "it slept for $asleep in total, the longest being $longest, while staying awake only " +
                "$awake -- and the probe was still running on the other side each time. A suspended " +
                "unit can be woken.$wakeNote"
        }
        // A run that only ended in kills made no measurement, which is not the same as no shutdown
        // having happened yet.
        val run = analysis.kills.lastOrNull()
        // The kills message is used only when there are no observations at all. Any observation
        // takes its place.
        if (analysis.observations.isEmpty() && run != null) {
            return "Something stopped the probe after ${describe(run.durationMillis)} " +
                "while the unit itself kept running, so no measurement was made. " +
                "Go to DiLink Settings > General > Disable background apps > DriveLab Probe and " +
                "switch it OFF. OFF means the app is ALLOWED to keep running -- the switch " +
                "disables the app, not the killing -- which is the opposite of what it sounds " +
                "like and is where this usually goes wrong."
        }
        val latest = analysis.latest
        if (latest != null) return describeObservation(latest)
        val last = analysis.lastSession
        // PowerLoss, ProcessKilled and a null ending fall through to the generic message.
        return when (analysis.lastEnding) {
            // Stated as the likeliest reading, never as the cause: what settles it -- the uptime
            // counter -- only arrives with the next run.
            SessionEnding.AbruptUnresolved ->
                "The log STOPS ABRUPTLY after ${describe(last?.durationMillis ?: 0L)} of sampling " +
                    "and has not resumed. Nothing wrote an ending, which means the probe did not " +
                    "stop itself. The likeliest reading is that the unit lost power when the car " +
                    "was switched off. The next run settles it: if the unit restarts, its uptime " +
                    "resets and this becomes a measured shutdown."
            SessionEnding.StillRunning ->
                "Running. No shutdown observed yet -- switch the car off and come back to it."
            is SessionEnding.Clean ->
                "The probe stopped itself after ${describe(last?.durationMillis ?: 0L)} " +
                    "without the car being switched off, so nothing was measured."
            else ->
                "No shutdown has been observed yet. Leave the probe running, switch the car off, " +
                    "and come back to it."
        }
    }

    /**
     * What the log's LAST LINE says about how the last run ended, or null when there is no run.
     */
    fun lastLineVerdict(analysis: Analysis): String? {
        val last = analysis.lastSession ?: return null
        val end = last.samples.last()
        val count = last.samples.size
        val span = describe(last.durationMillis)

        // Any stop reason other than RUNNING returns here, before the StillRunning check.
        if (end.stopReason != dev.landarex.core.probe.StopReason.RUNNING)
            return "The log ends with a stated reason: ${end.stopReason.name}. The probe was allowed " +
                "to finish, so nothing killed it -- the run is a lower bound, not a death."
        if (analysis.lastEnding == SessionEnding.StillRunning)
            return "The last run is still going: $count sample(s) over $span so far."

        // Two samples or fewer are treated as a run stopped within seconds of starting.
        val detail = if (count <= 2) {
            "after only $count sample(s), which is seconds into the run. A run that produces one " +
                "line and then nothing did not run out of anything -- it was stopped, and being " +
                "stopped without writing a reason is what a force-stop looks like from the inside."
        } else "after $count sample(s) over $span. Nothing wrote an ending, so the probe did not stop " +
            "itself: either the unit went down or this app was stopped."
        return "The log's last line carries NO stop reason. Sampling ended $detail"
    }

    /**
     * One sentence a finding note can rest on, or null when there is none.
     *
     * A suspend is stated as what it is: the car sleeps, and it can be woken.
     */
    fun provisionalFinding(analysis: Analysis): String? {
        if (analysis.suspends.isNotEmpty()) {
            val longest = describe(analysis.longestSuspendMillis)
            val lastWake = AlarmWake.lastDelivered(analysis.wakes)
            val firstMiss = analysis.wakes.lastOrNull()?.takeIf { !it.delivered }
            val wakeSentence = when {
                lastWake == null && firstMiss != null -> " What is NOT yet established is " +
                    "whether we can wake it on a schedule, and the first attempt failed: the alarm never " +
                    "fired and was found overdue afterwards. That is as likely to be the alarm being " +
                    "dropped as the sleep being unwakeable, and the alarm-hold check tells the two apart."
                lastWake == null -> " What is NOT yet established is whether we can " +
                    "wake it on a schedule. That is the decisive experiment now, and it is the wake test " +
                    "on this screen."
                // Lateness under one minute in either direction counts as on time. For example, 45
                // s early qualifies.
                lastWake.reachable && kotlin.math.abs(lastWake.latenessMillis) < 60_000L ->
                    " A scheduled alarm fired on time and an outbound request completed with it, so the " +
                        "alarm mechanism works on this hardware and the car can reach a server when it " +
                        "is up. Whether an alarm can wake it FROM SLEEP is the part still to prove: a " +
                        "wake recorded while the car was on proves the mechanism, not the sleep case."
                // Minutes are truncated. A lateness of 150_000 ms reads as "2 minutes".
                lastWake.reachable ->
                    " A scheduled alarm did fire, and an outbound request completed with it, but " +
                        "${kotlin.math.abs(lastWake.latenessMillis) / 60_000} minutes off target -- " +
                        "usable, but the latency is looser than the schedule."
                else -> " A scheduled alarm woke it, but our outbound request did not complete. " +
                    (lastWake.reachNote ?: "Which host was refused is not recorded.") +
                    " A blocked address is not the same as no network, and the two must not be confused here."
            }
            return "FINDING: this head unit SUSPENDS while the car is parked -- it does not power off. " +
                "Measured across ${analysis.suspends.size} gap(s), the longest being $longest of sleep, " +
                "with the probe still running afterwards. A suspended unit retains RAM and can be woken " +
                "by an alarm or by the modem, which is almost certainly how the car's own remote " +
                "control reaches it.$wakeSentence"
        }
        // Without a suspend there is no finding sentence, whatever else was observed.
        return null
    }
}
