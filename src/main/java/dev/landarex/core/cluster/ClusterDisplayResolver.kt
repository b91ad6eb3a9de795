package dev.landarex.core.cluster

import dev.landarex.core.cluster.ClusterResolution.Resolved
import dev.landarex.core.cluster.ClusterResolution.Unresolved
import java.util.Locale

/**
 * Picks this car's dashboard from a display inventory.
 *
 * The ladder:
 * - **strong** — a vendor name (`xdja`, `fission`);
 * - **weak** — the substring `cluster`, which decides only when the caller asks for it;
 * - **guess** — display id 2, which decides only when the caller allows a guess;
 * - **nothing** — [ClusterResolution.Unresolved].
 *
 * Display 0 and our own mirror surface are never returned.
 */
object ClusterDisplayResolver {

    /** The display id taken as a last-resort guess when no name is recognisable. */
    const val FALLBACK_DISPLAY_ID: Int = 2

    /** Vendor names whose presence in a display name is a strong claim. */
    val STRONG_MARKERS: List<String> = listOf("xdja", "fission")

    private const val WEAK_MARKER = "cluster"

    /** The name of the mirror surface this APK made, so that it cannot be the cluster. */
    const val OUR_MIRROR_DISPLAY_NAME = "landarex-mirror-surface"

    /**
     * Anchored at the end and applied after trim, so "xdja_1 " reads as "1", but "xdja_10" and
     * "xdja_01" yield "10" and "01" and fall to INDISTINGUISHABLE.
     */
    private val SUFFIX = Regex("_(\\d+)$")

    /** `_0` is the whole cluster band; `_1` keeps the native strip. */
    private const val WHOLE_SUFFIX = "0"
    private const val STRIP_SUFFIX = "1"

    /** "Which band", read from the numeric suffix of the display's own name. */
    private fun bandOfSuffix(name: String): PanelBand = when (SUFFIX.find(name.trim())?.groupValues?.get(1)) {
        WHOLE_SUFFIX -> PanelBand.WHOLE_BAND
        STRIP_SUFFIX -> PanelBand.KEEPS_NATIVE_STRIP
        else -> PanelBand.INDISTINGUISHABLE
    }

    fun carriesStrongMarker(name: String): Boolean =
        markerOf(name) == ClusterConfidence.STRONG

    /**
     * Run the ladder against a previously enumerated inventory.
     *
     * The rungs run in order and the first one that fires names the dashboard:
     *
     * 1. the vendor name (strong);
     * 2. the word in the name (weak) — resolves only with `weakMarkerDecides`,
     *    otherwise it is only a suggestion;
     * 3. display id [FALLBACK_DISPLAY_ID] (guess) — resolves only with
     *    `guessAllowed`, otherwise it is only a suggestion.
     */
    fun resolve(
        inventory: List<DisplayRecord>,
        ownPackage: String,
        preferredBand: PanelBand = PanelBand.KEEPS_NATIVE_STRIP,
        weakMarkerDecides: Boolean = false,
        guessAllowed: Boolean = false,
    ): ClusterResolution {
        val vetoed = mutableListOf<DisplayRejection>()
        val eligible = mutableListOf<DisplayRecord>()
        for (record in inventory) {
            val veto = veto(record, ownPackage)
            // Every rejected record is carried into whichever result is returned, so callers can
            // show why each display was passed over.
            if (veto != null) vetoed += DisplayRejection(record, veto) else eligible += record
        }

        // Any strong match ends the ladder; weak names and display 2 are never looked at then.
        val strong = eligible.filter { markerOf(it.name) == ClusterConfidence.STRONG }
        if (strong.isNotEmpty()) {
            val candidates = withBands(strong, ClusterConfidence.STRONG)
            return Resolved(pick(candidates, preferredBand), candidates, vetoed)
        }

        val weak = eligible.filter { markerOf(it.name) == ClusterConfidence.WEAK }
        if (weak.isNotEmpty()) {
            val candidates = withBands(weak, ClusterConfidence.WEAK)
            return if (weakMarkerDecides) {
                Resolved(pick(candidates, preferredBand), candidates, vetoed)
            } else {
                Unresolved(
                    why = "no display carries a vendor marker; one carries only the weak " +
                        "'cluster' substring, which has never decided the question on a car " +
                        "that was tested",
                    suggestion = pick(candidates, preferredBand),
                    rejected = vetoed,
                )
            }
        }

        // Only an eligible display 2 can be guessed; a vetoed one, such as one with zero size,
        // leaves the result Unresolved with no suggestion.
        val byId = eligible.firstOrNull { it.id == FALLBACK_DISPLAY_ID }
        if (byId != null) {
            val guess = ClusterCandidate(
                display = byId,
                confidence = ClusterConfidence.GUESS,
                band = PanelBand.ONLY_SURFACE,
                why = "display id 2 with no recognisable name: a fleet observation " +
                    "that has also been wrong elsewhere",
            )
            return if (guessAllowed) Resolved(guess, listOf(guess), vetoed)
            else Unresolved(
                why = "no display carries a recognisable name; display 2 exists but " +
                    "picking it would be a guess",
                suggestion = guess,
                rejected = vetoed,
            )
        }

        // The count includes vetoed displays, so "none of the 3" may mean all three were vetoed.
        return Unresolved(
            why = if (inventory.isEmpty()) "the display inventory is empty"
            else "none of the ${inventory.size} displays reported looks like a projection surface",
            suggestion = null,
            rejected = vetoed,
        )
    }

    /**
     * From a set of marker-bearing candidates to one pick: the preferred band,
     * then the other named band, then a sole surface, then the lowest id.
     */
    private fun pick(candidates: List<ClusterCandidate>, preferred: PanelBand): ClusterCandidate {
        // With a preferred band of INDISTINGUISHABLE or ONLY_SURFACE there is no other band, and
        // the first exact band match decides.
        val otherBand = when (preferred) {
            PanelBand.KEEPS_NATIVE_STRIP -> PanelBand.WHOLE_BAND
            PanelBand.WHOLE_BAND -> PanelBand.KEEPS_NATIVE_STRIP
            else -> null
        }
        return candidates.firstOrNull { it.band == preferred }
            ?: otherBand?.let { band -> candidates.firstOrNull { it.band == band } }
            ?: candidates.firstOrNull { it.band == PanelBand.ONLY_SURFACE }
            // Among band-less candidates the lowest id is the least-wrong guess.
            ?: candidates.minByOrNull { it.display.id }
            ?: error("pick() called with no candidates")
    }

    /**
     * Turns marker-bearing records into candidates, each with the band its
     * name suffix states and the evidence for it. A single record is the only
     * surface; several are sorted by id.
     */
    private fun withBands(
        names: List<DisplayRecord>,
        confidence: ClusterConfidence,
    ): List<ClusterCandidate> {
        // A lone marker-bearing record is ONLY_SURFACE whatever its suffix, so pick reaches it on
        // the third rung.
        if (names.size == 1) {
            val only = names.single()
            return listOf(
                ClusterCandidate(
                    display = only,
                    confidence = confidence,
                    band = PanelBand.ONLY_SURFACE,
                    why = "the only projection surface on this car " +
                        "('${only.name}', ${only.widthPx}x${only.heightPx})",
                ),
            )
        }

        val measured = names.joinToString(", ") { "${it.widthPx}x${it.heightPx}" }
        // Sorting by id makes every firstOrNull in pick return the lowest id of its band; for
        // example, with _0 at id 3 and _1 at id 5, preferring KEEPS_NATIVE_STRIP gives id 5.
        return names.sortedBy { it.id }.map { record ->
            val band = bandOfSuffix(record.name)
            ClusterCandidate(
                display = record,
                confidence = confidence,
                band = band,
                why = buildString {
                    append("'${record.name}' ${record.widthPx}x${record.heightPx}")
                    append("@${record.densityDpi}: ")
                    append(
                        when (band) {
                            PanelBand.WHOLE_BAND -> "the whole cluster band, by its suffix _0"
                            PanelBand.KEEPS_NATIVE_STRIP ->
                                "the surface that keeps the car's bottom strip, by its suffix _1"
                            else -> "a projection surface whose name says neither _0 nor _1"
                        },
                    )
                    append(" (spec 02 R22a); ${names.size} projection surfaces measure $measured, and size decides nothing")
                },
            )
        }
    }

    /**
     * The candidate for [displayId] among those the ladder produces when the
     * weak marker is allowed to decide, or `null` if it is not one of them.
     */
    fun classify(
        displayId: Int,
        inventory: List<DisplayRecord>,
        ownPackage: String,
    ): ClusterCandidate? {
        // The guess is not allowed here, but it still comes back as the suggestion, so display 2
        // can be classified with GUESS confidence.
        val candidates = when (val resolution = resolve(inventory, ownPackage, weakMarkerDecides = true)) {
            is Resolved -> resolution.candidates
            is Unresolved -> listOfNotNull(resolution.suggestion)
        }
        return candidates.firstOrNull { it.display.id == displayId }
    }

    /**
     * Why a display is not presented into, read from [DisplayRecord] fields
     * only. `null` means the display is presentable as far as the metadata
     * can say.
     */
    private fun veto(record: DisplayRecord, ownPackage: String): String? = when {
        // The first matching reason wins, so display 0 is reported as the touchscreen even if it
        // is also our own or has no size.
        record.id == 0 ->
            "display 0 is always the centre touchscreen"
        // startsWith also catches mirror surfaces whose names carry a suffix, even when the owner
        // package is not reported.
        record.ownerPackage == ownPackage || record.name.startsWith(OUR_MIRROR_DISPLAY_NAME) ->
            "our own mirror surface: feeding it back into itself would be a loop, " +
                "not a projection"
        record.isPrivate && record.ownedByOrdinaryApp ->
            "a private display owned by an ordinary application " +
                "(${record.ownerPackage}, uid ${record.ownerUid}) belongs to that application"
        record.widthPx <= 0 || record.heightPx <= 0 ->
            "reports no usable size (${record.widthPx}x${record.heightPx})"
        else -> null
    }

    private fun markerOf(displayName: String): ClusterConfidence? {
        // Locale.ROOT keeps the marker match independent of the device locale, so a Turkish locale
        // cannot turn the "I" of "CLUSTER" into a dotless i.
        val name = displayName.lowercase(Locale.ROOT)
        return when {
            // Strong is tested first, so a name holding both "xdja" and "cluster" counts as
            // strong.
            STRONG_MARKERS.any { name.contains(it) } -> ClusterConfidence.STRONG
            name.contains(WEAK_MARKER) -> ClusterConfidence.WEAK
            else -> null
        }
    }
}
