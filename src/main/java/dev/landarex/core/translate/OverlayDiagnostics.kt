package dev.landarex.core.translate

/**
 * A point-in-time view of the overlay's state and recent observations
 * (spec 12 R-TR15), rendered as a plain-text report.
 *
 * Holds no observed UI text; screens are summarised by counts only.
 */
data class OverlayDiagnostics(
    val enabled: Boolean,
    val overlayGranted: Boolean,
    val dictionaryVersion: Int?,
    val dictionaryEntries: Int,
    val dictionaryCached: Boolean,
    val harvestStrings: Int,
    val harvestPackages: Int,
    val distinctPackagesSeen: List<String>,
    val screens: List<OverlayScreenRecord>,
    val window: OverlayWindowKind? = null,
    /** Capture statistics; null when there are none. */
    val capture: CaptureStats? = null,
    /** Result of the window-list read: true when the platform's window
     * list could be read, false when it could not; null when unknown. */
    val windowList: Boolean? = null,
    /**
     * Places where the fitting fell short, for short forms (R-TR30): the
     * English text, its source package, the container it lives in and the
     * step used.
     */
    val tightSpots: List<TightSpot> = emptyList(),
    /** Status of the home screen; null when there is none. */
    val home: HomeStatus? = null,
    /**
     * The home-screen journal: the windows read, the labels left in
     * English and the paths that failed.
     */
    val homeJournal: HomeJournalPart = HomeJournalPart(),
    /** Status of the Armenian overlay; null when there is none. */
    val armenian: ArmenianOverlayStatus? = null,
) {
    fun render(): String {
        val b = StringBuilder()
        b.append("== translation overlay (spec 12 R-TR15) ==\n")
        b.append("feature: ").append(if (enabled) "on" else "off").append('\n')
        b.append("overlay permission held: ").append(overlayGranted).append('\n')
        // The when covers null and every OverlayWindowKind branch, so a new kind will not compile
        // until it gets its own line here.
        b.append("overlay window: ").append(when (window) {
            null -> "none up"
            OverlayWindowKind.ACCESSIBILITY -> "accessibility overlay of the connected service " +
                "(trusted, opaque)"
            OverlayWindowKind.APPLICATION -> "application overlay (fallback: the service is not connected)"
        }).append('\n')
        // When it is not known whether the window list was read, this line is left out rather than
        // guessed.
        if (windowList != null) b.append("windows above the screen: ").append(
            if (windowList) "read from the platform's window list; labels under them are left English"
            else "the platform's window list could not be read; only this app's widget is avoided"
        ).append('\n')
        if (capture != null) b.append(capture.render()).append('\n')
        // A dictionary with no version prints "none", while its entry count is still printed.
        b.append("dictionary: version ").append(dictionaryVersion ?: "none")
            .append(", ").append(dictionaryEntries).append(" entries")
            .append(if (dictionaryCached) ", cached" else ", not cached yet").append('\n')
        // No newline is added here, unlike the capture line, so the Armenian status's own text
        // decides where its line ends.
        if (armenian != null) b.append(armenian.render())
        b.append("on-screen harvest: ").append(harvestStrings).append(" distinct strings from ")
            .append(harvestPackages).append(" packages\n")
        b.append("target packages seen: ")
            .append(if (distinctPackagesSeen.isEmpty()) "(none yet)" else distinctPackagesSeen.joinToString(", "))
            .append('\n')
        // This header promises counts only, so each screen record must render without node text.
        b.append("recent screens (oldest first, counts only, no node text, no personal data):\n")
        if (screens.isEmpty()) {
            b.append("  (no target screen read yet)\n")
        } else {
            for (s in screens) b.append("  ").append(s.render()).append('\n')
        }
        b.append("tight spots, for short forms (R-TR30: the English, its package, its container, the step used; R-TR31: and boxes grown over texture):\n")
        if (tightSpots.isEmpty()) {
            b.append("  (none: every translation fitted at 80 % or more, on as many lines as its English)\n")
        } else {
            for (ts in tightSpots) b.append("  ").append(ts.render()).append('\n')
        }
        // The home section appears when there is a status or when the journal differs from a
        // freshly built empty one.
        if (home != null || homeJournal != HomeJournalPart()) b.renderHome()
        return b.toString()
    }

    private fun StringBuilder.renderHome() {
        home?.let { this.append(it.render()).append('\n') }
        // the journal's own parts follow the home status line
        this.append("home windows read (the latest of each; the one in front is marked active):\n")
        if (homeJournal.windows.isEmpty()) {
            this.append("  (none yet)\n")
        } else {
            for (w in homeJournal.windows) this.append("  ").append(w.render()).append('\n')
        }
        this.append("left English on the home screen (R-TR34: third-party names and views; R-TR35: icon in the same view):\n")
        if (homeJournal.leftEnglish.isEmpty()) {
            this.append("  (none)\n")
        } else {
            for (e in homeJournal.leftEnglish) this.append("  ").append(e.render()).append('\n')
        }
        // Unlike windows and left-English labels, the errors heading is printed only when there is
        // at least one error.
        if (homeJournal.errors.isNotEmpty()) {
            this.append("home path errors (R-TR38: each cost only the home screen's labels of that read):\n")
            for (e in homeJournal.errors) this.append("  ").append(e.render()).append('\n')
        }
    }
}
