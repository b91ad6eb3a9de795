package dev.landarex.core.capability

import dev.landarex.core.absence.AbsenceVerdict
import dev.landarex.core.absence.FamilyAbsence
import dev.landarex.core.absence.FamilySignature
import dev.landarex.core.car.RejectReason
import dev.landarex.core.cluster.ClusterDisplayResolver
import dev.landarex.core.cluster.ClusterResolution
import dev.landarex.core.cluster.DisplayRecord
import dev.landarex.core.hud.HudSupport
import dev.landarex.core.poll.VehicleSnapshot

/**
 * The survey behind [CapabilityReport].
 *
 * ## Read-only
 * The survey never writes anything to the car. A held reading reaches here as
 * [MemberReading.INCONCLUSIVE], under which a family signature can never complete, so nothing is
 * concluded from it.
 *
 * This object decides *what* each member read means and *whether* a pass settles anything; it
 * does not decide when the next session may ask.
 */
object CapabilitySurvey {

  /**
   * The stored [FamilyEvidence] for one family, written out for a person, including its absence
   * verdict and, for a candidate, how long ago it was first seen relative to [nowMillis].
   */
  private fun describeFamily(evidence: FamilyEvidence, nowMillis: Long): String {
    // The candidate age below is counted from nowMillis, so a firstSeenMillis of 100000 read at
    // 700000 prints as 600000 ms ago.
    val classifier = evidence.verdict
    val state =
      when (classifier) {
        is AbsenceVerdict.Present -> "no absence candidate"
        is AbsenceVerdict.Candidate ->
          "absence CANDIDATE first seen ${nowMillis - classifier.firstSeenMillis} ms ago; " +
            "it settles only on a second full signature at least 600000 ms " +
            "after the first (spec 01 s11.3)"
        is AbsenceVerdict.Absent -> "SETTLED ABSENT at ${classifier.confirmedAtMillis}"
      }
    val answered =
      when (val at = evidence.lastHealthyAtMillis) {
        // A null lastHealthyAtMillis is the only case reported as never having answered.
        null -> "has never answered"
        else -> "last answered at $at"
      }
    return "$state, $answered, ${evidence.observations} observation(s)"
  }

  /** What the survey concluded about every feature. */
  fun all(report: CapabilityReport?): Map<CarFeature, FeatureOutcome> =
    CarFeature.entries.associateWith { feature -> outcomeFor(feature, report) }

  /**
   * Probe for a projection surface.
   *
   * `ABSENT` may be found only when the centre touchscreen (display 0) is in [inventory] and the
   * role could not be resolved to any display, by hand or by a vendor marker. An inventory without
   * the centre touchscreen is a failed query, not evidence about the car.
   *
   * @param inventory The displays that were read, or an empty list when the query itself failed.
   */
  fun clusterSurfaceProbe(
    inventory: List<DisplayRecord>,
    ownPackage: String,
    source: String,
  ): Probe {
    val requirement = Requirement.CLUSTER_SURFACE
    // 1. Did the head unit's own display service answer at all?
    val centre = inventory.firstOrNull { it.id == 0 }
    // An empty list has no centre touchscreen either, so a failed query always lands here and
    // never reaches the resolver.
    if (inventory.isEmpty() || centre == null) {
      // A list without the centre touchscreen is not the head unit's answer, so it is reported as
      // no answer rather than as an absence.
      return Probe(
        requirement,
        Finding.NO_ANSWER,
        "$source listed ${inventory.size} display(s) and the centre touchscreen was not among " +
        "them, which no running head unit does; the query failed and this is not evidence about " +
        "the car (spec 02 R12c)",
      )
    }
    // 2. Could the role be resolved from that inventory?
    val resolution = ClusterDisplayResolver.resolve(inventory, ownPackage)
    // Only a resolved role yields PRESENT; an unresolved one still has to pass both checks below
    // before it can read as ABSENT.
    return when (resolution) {
      is ClusterResolution.Resolved ->
        Probe(requirement, Finding.PRESENT, "$source sees ${resolution.chosen.why}")
      is ClusterResolution.Unresolved -> {
        // The order matters: a display the owner could accept by hand outranks a vendor marker,
        // and ABSENT is left for when neither exists.
        val byHand = resolution.suggestion
        // A rejected display that carries a vendor marker keeps the question open.
        val marked =
          resolution.rejected.firstOrNull { ClusterDisplayResolver.carriesStrongMarker(it.display.name) }
        when {
          // Something could be accepted by hand, so this is a resolution problem, not an absence.
          byHand != null ->
            Probe(
              requirement,
              Finding.INCONCLUSIVE,
              "${resolution.why}; a display the owner could accept by hand exists (${byHand.why})",
            )
          // Only displays the resolver rejected are searched for a marker.
          marked != null ->
            Probe(
              requirement,
              Finding.INCONCLUSIVE,
              "${resolution.why}; but display ${marked.display.id} ('${marked.display.name}') " +
              "carries a vendor marker and was set aside because ${marked.why} -- a surface this " +
              "car names as a projection surface is not evidence that it has none",
            )
          else ->
            Probe(
              requirement,
              Finding.ABSENT,
              "${resolution.why}; ${inventory.size} display(s) were inspected by $source, the centre " +
              "screen among them, and none could be a projection surface",
            )
        }
      }
    }
  }

  /**
   * Whether [report] was stamped against another firmware or app build than the current
   * [firmwareFingerprint] and [appBuildIdentity].
   */
  fun isStale(
    report: CapabilityReport?,
    firmwareFingerprint: String,
    appBuildIdentity: String,
  ): Boolean = HudSupport.isStale(report?.firmwareFingerprint, report?.appBuildIdentity, firmwareFingerprint, appBuildIdentity)

  /**
   * Reduce one register's reading to the form a signature may be built out of.
   *
   * A slot the car has no door for answers with an error that means something and is
   * [MemberReading.LINK_ERROR]; a slot whose read could not be taken is [MemberReading.INCONCLUSIVE].
   */
  fun memberReading(snapshot: VehicleSnapshot, name: String): MemberReading =
    when {
      // A held frame is not evidence of anything.
      snapshot.isHeld(name) -> MemberReading.INCONCLUSIVE
      // Being held is checked first, so a held register reads as INCONCLUSIVE even when its value
      // is present.
      name in snapshot.values -> MemberReading.HEALTHY
      // Only this one reject reason counts as a link error; every other reason leaves the reading
      // inconclusive.
      snapshot.reasonFor(name) == RejectReason.ABSENT_ON_THIS_CAR -> MemberReading.LINK_ERROR
      else -> MemberReading.INCONCLUSIVE
    }

  /**
   * Fold one pass's snapshot into [report]'s families.
   *
   * Every provisional family is observed in the same pass.
   */
  fun observing(
    report: CapabilityReport,
    snapshot: VehicleSnapshot,
    nowMillis: Long,
  ): CapabilityReport {
    // Each requirement is folded into the report returned by the previous one, so every family's
    // observation carries into the next.
    var changed = report
    // Requirements that are not provisional are settled by probes and are not observed here.
    for (requirement in Requirement.entries.filter { it.isProvisional }) {
      // A requirement with no family members gives an empty list, which signatureOf turns into
      // UNDECIDED.
      val members = requirement.familyMembers.map { memberReading(snapshot, it) }
      changed = changed.observing(requirement, signatureOf(members), nowMillis)
    }
    return changed
  }

  /** The signature one pass's [members] amount to. */
  fun signatureOf(members: Collection<MemberReading>): FamilySignature =
    when {
      // Nothing was learned; absence is not to be inferred from an absence of evidence.
      members.isEmpty() -> FamilySignature.UNDECIDED
      // A member answered well, so the family is there.
      members.any { it == MemberReading.HEALTHY } -> FamilySignature.HEALTHY
      // The whole signature: every member was refused as absent on this car.
      members.all { it == MemberReading.LINK_ERROR } -> FamilySignature.FULL_LINK_ERROR_WITH_ALTERNATIVE_OK
      else -> FamilySignature.UNDECIDED
    }

  /**
   * What [report] lets be concluded about [feature]: its verdict, the routes whose absence decides
   * it, and the routes it is still waiting on.
   */
  fun outcomeFor(
    feature: CarFeature,
    report: CapabilityReport?,
  ): FeatureOutcome {
    // Each need takes the strongest of its routes, and the feature is only as ready as its
    // weakest need.
    val needVerdicts = feature.needs.associateWith { need ->
      CapabilityVerdict.best(need.routes.map { verdictFor(it, report) })
    }
    // A feature with no needs has no verdicts here and reads as NOT_YET_KNOWN.
    var verdict = CapabilityVerdict.worst(needVerdicts.values)

    // The ceiling caps the verdict (R-K3).
    if (verdict.rank >= feature.ceiling.rank) verdict = feature.ceiling

    // Every route of every need that was found absent.
    val findings = needVerdicts.filterValues { it == CapabilityVerdict.ABSENT }.keys.flatMap { it.routes }

    // The routes of the undecided needs that are themselves still undecided.
    val pending = needVerdicts.filterValues { it == CapabilityVerdict.NOT_YET_KNOWN }
    // Routes of a pending need that were already found absent or present are left out, so only
    // routes still open are listed.
    val waiting = pending.keys.flatMap { need ->
      need.routes.filter { verdictFor(it, report) == CapabilityVerdict.NOT_YET_KNOWN }
    }
    // The lists are kept only when they explain the final verdict, so a capped or present feature
    // reports neither.
    return FeatureOutcome(
      feature = feature,
      verdict = verdict,
      missing = if (verdict == CapabilityVerdict.ABSENT) findings else emptyList(),
      waitingOn = if (verdict == CapabilityVerdict.NOT_YET_KNOWN) waiting else emptyList(),
    )
  }

  /** Written out for the owner to read. */
  fun render(
    report: CapabilityReport?,
    firmwareFingerprint: String,
    appBuildIdentity: String,
    nowMillis: Long,
  ): String = buildString {
    appendLine("== capability survey (spec 07) ==")
    // A report with no probes and no families is treated the same as no report at all.
    if (report == null || (report.probes.isEmpty() && report.families.isEmpty())) {
      appendLine(
        "the survey has not run on this car yet; every feature reads as not-yet-known, which is " +
          "deliberately not the same as absent",
      )
    } else {
      // A surveyedAtMillis of 0 marks a survey whose immediate half did not finish.
      if (report.surveyedAtMillis == 0L) {
        appendLine(
          "surveyed at: never completed -- the immediate half did not finish within its budget, so " +
            "nothing below is treated as a settled verdict and re-running setup will take it again",
        )
      } else {
        appendLine("surveyed at: ${report.surveyedAtMillis}")
      }
      appendLine("stamped firmware: ${report.firmwareFingerprint}")
      appendLine("stamped app build: ${report.appBuildIdentity}")
      // A stale report is still listed in full below, but the conclusions use usable(), so every
      // feature then reads as not-yet-known.
      val stale = isStale(report, firmwareFingerprint, appBuildIdentity)
      appendLine("stale: $stale" + if (stale) " (the stored verdict is about another machine and is ignored)" else "")
    }
    appendLine()
    appendLine("-- what was looked for (R-K12) --")
    for (requirement in Requirement.entries) {
      append("  ")
      val probe = report?.probes?.get(requirement)
      if (requirement.isProvisional) {
        // A provisional requirement with no stored evidence is shown as a fresh FamilyEvidence and
        // not skipped.
        val evidence = report?.evidenceFor(requirement) ?: FamilyEvidence()
        append(requirement.name)
        append(": ")
        append(describeFamily(evidence, nowMillis))
        append(" [members ")
        append(requirement.familyMembers.joinToString(", "))
        append(']')
      } else if (probe == null) {
        append(requirement.name)
        append(": not probed yet (looked for ")
        append(requirement.looksFor.joinToString(", "))
        append(')')
      } else {
        append(probe.toLine())
      }
      appendLine()
    }
    appendLine()
    appendLine("-- what was concluded --")
    // Every CarFeature is listed here, including those for which nothing was found.
    for ((feature, outcome) in all(usable(report, firmwareFingerprint, appBuildIdentity))) {
      append("  ")
      append(feature.name)
      append(": ")
      append(outcome.verdict.name)
      if (feature.ceiling != CapabilityVerdict.PRESENT) {
        append(" (capped at ")
        append(feature.ceiling.name)
        append(": presence is not function, R-K3)")
      }
      if (outcome.missing.isNotEmpty()) {
        append(" -- missing ")
        append(outcome.missing.joinToString(", ") { it.name })
      }
      if (outcome.waitingOn.isNotEmpty()) {
        append(" -- waiting on ")
        append(outcome.waitingOn.joinToString(", ") { it.name })
      }
      appendLine()
    }
    appendLine()
    appendLine("nothing in this section was written to the car: the survey is read-only without exception (R-K2)")
  }

  /** [report] only while it is still about this machine, otherwise none at all. */
  fun usable(
    report: CapabilityReport?,
    firmwareFingerprint: String,
    appBuildIdentity: String,
  ): CapabilityReport? = report?.takeUnless { isStale(it, firmwareFingerprint, appBuildIdentity) }

  /** The verdict one [requirement] stands at in [report]. */
  fun verdictFor(requirement: Requirement, report: CapabilityReport?): CapabilityVerdict {
    // Without a report, every requirement reads as NOT_YET_KNOWN.
    if (report == null) return CapabilityVerdict.NOT_YET_KNOWN
    // A family discriminates over time, and the shared [FamilyAbsence] decides whether it is
    // absent. Waiting is deliberately different from an absent answer.
    if (requirement.isProvisional) {
      val evidence = report.evidenceFor(requirement)
      return when {
        // A settled absence is checked first, so it wins even for a family that answered earlier.
        FamilyAbsence.behaveAsAbsent(evidence.verdict) -> CapabilityVerdict.ABSENT

        // If the family is not absent but has never answered, that is waiting, not presence.
        !evidence.everAnswered -> CapabilityVerdict.NOT_YET_KNOWN

        // A candidate that has not yet been confirmed is not an answer.
        evidence.verdict is AbsenceVerdict.Candidate -> CapabilityVerdict.NOT_YET_KNOWN

        else -> CapabilityVerdict.PRESENT
      }
    }

    // A requirement with no probe stored gives null here and reads as NOT_YET_KNOWN.
    return when (report.probes[requirement]?.finding) {
      Finding.PRESENT -> CapabilityVerdict.PRESENT
      Finding.ABSENT -> CapabilityVerdict.ABSENT
      // The question was never answered cleanly, so it is neither an absence nor a presence.
      Finding.INCONCLUSIVE, Finding.NO_ANSWER, null -> CapabilityVerdict.NOT_YET_KNOWN
    }
  }
}
