/*
 * Turns heartbeat samples into the plain-text findings an operator reads about remote-control
 * telematics. describe first checks whether any sample carries a telematics reading at all, and
 * returns one fixed line if none does. Otherwise it derives the field changes and uptime restarts
 * once through TelematicsTrace and hands the same lists to the private helpers. Each helper
 * returns a line, a few lines or null, and describe joins them in a fixed order. The object keeps
 * no state, so calls are independent.
 */
package dev.landarex.core.probe

/**
 * Turns what [TelematicsTrace] derives from the samples into the lines the operator reads.
 */
object TelematicsReport {

    /** The telematics findings for [samples], or a single line saying there are no readings yet. */
    fun describe(samples: List<HeartbeatSample>): List<String> {
        // One sample with any telematics reading is enough to take the full path; only when every
        // sample lacks one does the fixed line below stand in for the whole report.
        val telemetered = samples.any { it.telematics.anyRead }
        if (!telemetered) {
            return listOf(
                "No telematics readings yet. Every line in this log was written before the remote-control " +
                    "columns existed, so nothing here can be said about pushes, reboots or BYD's cloud stack " +
                    "-- start a new run.",
            )
        }
        // Both lists are computed once here and shared, so the push, restart, cloud-reboot and
        // registration lines all reason over the same changes and the same restarts.
        val changes = TelematicsTrace.changes(samples)
        val restarts = TelematicsTrace.restarts(samples)
        // The add order fixes the output order. push and services always add exactly one line,
        // restarts adds one to three, and cloudReboot and registration add nothing when they
        // return null.
        return buildList {
            add(push(samples, changes))
            addAll(restarts(restarts))
            cloudReboot(restarts, changes)?.let { add(it) }
            add(services(samples))
            registration(changes)?.let { add(it) }
        }
    }

    /**
     * Whether `sys.byd.remotectrl.push.state` ever changed, and whether any of those changes were seen with
     * the screen off.
     */
    private fun push(samples: List<HeartbeatSample>, changes: List<TelematicsChange>): String {
        // Counts samples with a readable push state. When it is zero the function returns early,
        // whatever the change list holds.
        val readable = samples.count { it.telematics.pushState != null }
        if (readable == 0) {
            return "sys.byd.remotectrl.push.state could not be read on any line. The push experiment produced " +
                "nothing; the property may be restricted on this build."
        }
        val pushChanges = changes.filter { it.field == TelematicsField.PUSH_STATE }
        // whileParked is given only the push changes, so the parked count in the last branch is
        // read against pushChanges.size; for example, 3 changes with 1 parked gives "moved 3
        // time(s) ... 1 of them with the SCREEN OFF".
        val whileParked = TelematicsTrace.whileParked(pushChanges)
        // Takes the last readable value rather than the last sample's value, which may be null.
        // Because readable is above zero here, at least one sample matches.
        val last = samples.lastOrNull { it.telematics.pushState != null }?.telematics?.pushState
        // The branches are tried in order: no push change at all, then changes with none parked,
        // then at least one parked change.
        return when {
            pushChanges.isEmpty() -> "sys.byd.remotectrl.push.state held \"$last\" across $readable readings " +
                "and never moved. That is NOT evidence that a push cannot arrive -- it only means none was " +
                "seen. Trigger something from the BYD app while the car is parked and the probe is running, " +
                "then send the log again."
            whileParked.isEmpty() -> "sys.byd.remotectrl.push.state moved ${pushChanges.size} time(s) across " +
                "$readable readings (now \"$last\"). None of those were with the screen off, so they say " +
                "nothing about a parked car: the unit was demonstrably awake anyway."
            else -> "sys.byd.remotectrl.push.state moved ${pushChanges.size} time(s) across $readable readings " +
                "(now \"$last\"). ${whileParked.size} of them with the SCREEN OFF. That is the finding: the " +
                "modem stayed attached through the park, an inbound push reached this Android unit rather " +
                "than a separate box, and it woke far enough to act. Remote control from this unit is " +
                "therefore reachable in principle -- what our app lacks is a process alive to receive it, " +
                "which an init service has and an app does not."
        }
    }

    /**
     * Sorts the uptime resets into cold boots, quick-resumes and undetermined ones, one line per kind that
     * occurred.
     */
    private fun restarts(restarts: List<UnitRestart>): List<String> {
        // With no restarts there is still one line, so this function never returns an empty list.
        if (restarts.isEmpty()) {
            return listOf(
                "No uptime reset in this log: the unit did not restart while it was being watched, so " +
                    "BOOT_COUNT has had nothing to settle yet.",
            )
        }
        // Each kind is filtered separately, and each non-empty kind adds one line, in the order
        // cold boots, quick-resumes, undetermined.
        val coldBoots = restarts.filter { it.kind == RestartKind.COLD_BOOT }
        val resumes = restarts.filter { it.kind == RestartKind.QUICK_RESUME }
        val unclassed = restarts.filter { it.kind == RestartKind.UNDETERMINED }
        return buildList {
            if (coldBoots.isNotEmpty()) {
                // Lists every cold boot's counter pair, for example "41 to 42, 42 to 43".
                val counts = coldBoots.joinToString(", ") { "${it.bootCountBefore} to ${it.bootCountAfter}" }
                // Cold boots after which no session of ours resumed.
                val silent = coldBoots.count { !it.bootResumedAfter }
                // The ending depends only on silent. If at least one cold boot had no resumed
                // session, the broadcast-eaten clause is used; if all of them resumed, the
                // "receiver did run" clause is used.
                add(
                    "${coldBoots.size} of ${restarts.size} uptime reset(s) were REAL COLD BOOTS: BOOT_COUNT " +
                        "moved ($counts). Android sends BOOT_COMPLETED on those" +
                        (if (silent > 0) ", and $silent of them started no session of ours -- so the " +
                            "broadcast is being eaten on this firmware, not merely absent. A boot receiver " +
                            "is the wrong thing to depend on here." else ", and our receiver did run."),
                )
            }
            if (resumes.isNotEmpty()) {
                // first() is reached only when resumes is non-empty, and only the first resume's
                // counter is quoted.
                add(
                    "${resumes.size} of ${restarts.size} uptime reset(s) were QUICK-RESUMES: BOOT_COUNT did " +
                        "not move (still ${resumes.first().bootCountAfter}). Nothing broadcasts on those, so " +
                        "no design may wait for a boot broadcast to come back after a park. Spec 02 s6.5 " +
                        "notes one engineering build where a quick-resume bumped the counter, so this is " +
                        "strong evidence, not proof.",
                )
            }
            if (unclassed.isNotEmpty()) {
                add(
                    "${unclassed.size} of ${restarts.size} uptime reset(s) could not be classified: " +
                        "BOOT_COUNT was unreadable on one side of the reset.",
                )
            }
        }
    }

    /**
     * Whether BYD's telematics init services were all running on every line where they could be read.
     */
    private fun services(samples: List<HeartbeatSample>): String {
        // Lines whose services are UNKNOWN are dropped before counting, so unreadable lines never
        // count as down. The totals are out of readable lines, not all lines.
        val known = samples.filter { it.telematics.services != InitServices.UNKNOWN }
        if (known.isEmpty()) {
            return "The init.svc.* properties could not be read, so whether BYD's telematics services stayed " +
                "up is unknown."
        }
        val down = known.filter { !it.telematics.services.allRunning }
        return if (down.isEmpty()) {
            "All three of BYD's telematics services (mqttserv, cloudmanager, cloudctrlserv) were running on " +
                "every one of ${known.size} lines -- including while the car was parked and nothing of ours " +
                "survived. That contrast is the point: an init service outlives the park, an app does not."
        } else {
            // Quotes the encoding from the last line that was down, in sample order, not from
            // every down line.
            val stopped = down.last().telematics.services.encode()
            "BYD's telematics services were NOT all running on ${down.size} of ${known.size} lines (last " +
                "seen $stopped, in the order mqttserv/cloudmanager/cloudctrlserv). Those lines are the ones " +
                "to look at: remote control cannot have worked across them either."
        }
    }

    /**
     * Whether `persist.sys.cloud_reboot_num` climbed across a restart, moved without one, or stayed put;
     * null when there was no restart to compare over.
     */
    private fun cloudReboot(restarts: List<UnitRestart>, changes: List<TelematicsChange>): String? {
        // A climb across a restart takes precedence. When any restart climbed, plain changes of
        // the counter are not reported.
        val climbed = restarts.filter { it.cloudRebootClimbed }
        if (climbed.isNotEmpty()) {
            return "persist.sys.cloud_reboot_num CLIMBED across ${climbed.size} of the restarts (" +
                climbed.joinToString(", ") { "${it.cloudRebootBefore} to ${it.cloudRebootAfter}" } +
                "). BYD's cloud stack is restarting this head unit: the reboots are being ordered from " +
                "outside, not caused by parking."
        }
        // Reached only when no restart climbed. Any change of the counter in the change list is
        // reported here, even when the log has no restart at all.
        val moved = changes.filter { it.field == TelematicsField.CLOUD_REBOOT_NUM }
        if (moved.isNotEmpty()) {
            return "persist.sys.cloud_reboot_num moved (" +
                moved.joinToString(", ") { "${it.from} to ${it.to}" } +
                ") but not across an uptime reset. The cloud stack counted something; the unit did not " +
                "restart for it in this log."
        }
        // Counts restarts with the counter readable on both sides. For example, with 2 restarts
        // where one lacks an after-value, checked is 1 and the line reads "any of the 1 reset(s)".
        val checked = restarts.count { it.cloudRebootBefore != null && it.cloudRebootAfter != null }
        return when {
            // The null for no restarts comes only after both earlier checks, so a counter that
            // moved without any restart is still reported above.
            restarts.isEmpty() -> null
            checked == 0 -> "persist.sys.cloud_reboot_num was unreadable on at least one side of every " +
                "reset, so nothing can be said about who ordered them."
            else -> "persist.sys.cloud_reboot_num did not move across any of the $checked reset(s) it could " +
                "be compared over: BYD's cloud did not order these restarts."
        }
    }

    /**
     * Lists the moves of `persist.sys.cloud.app_reg_status`; null when it never moved.
     */
    private fun registration(changes: List<TelematicsChange>): String? {
        val moved = changes.filter { it.field == TelematicsField.CLOUD_APP_REG_STATUS }
        // Returning null lets describe leave this line out entirely.
        if (moved.isEmpty()) return null
        // Joins every move of the status in order, for example "0 to 1, 1 to 2".
        return "persist.sys.cloud.app_reg_status moved " +
            moved.joinToString(", ") { "${it.from} to ${it.to}" } +
            ". The cloud stack re-registered itself; anything else that moved at the same moment should " +
            "be read together with it."
    }
}
