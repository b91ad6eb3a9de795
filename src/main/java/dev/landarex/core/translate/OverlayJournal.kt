package dev.landarex.core.translate

/**
 * The session's visible-English journal: each distinct screen the driver saw,
 * the tight translations among them, and — separately — the HOME screen's own
 * record: app windows read, English stranded beside a translated label, and
 * layout failures.
 *
 * Every section is bounded; the oldest entries drop first.
 */
class OverlayJournal(private val capacity: Int = DEFAULT_CAPACITY) {

    private val lock = Any()
    private val entries = ArrayDeque<OverlayScreenRecord>()
    private val packagesSeen = LinkedHashSet<String>()
    private val tight = LinkedHashMap<String, TightSpot>()
    private val homeWindows = LinkedHashMap<String, HomeWindowRecord>()
    private val homeLeft = LinkedHashMap<String, HomeLeftEnglish>()
    private val homeErrors = ArrayDeque<HomeError>()

    /** Keyed by package + English. */
    private fun tightKey(spot: TightSpot) = "${spot.packageName}$KEY_SEPARATOR${spot.english}"

    /** Evicts the OLDEST entries beyond [limit] in one pass. */
    private fun <V> trim(map: LinkedHashMap<String, V>, limit: Int) {
        // take() copies the oldest keys into a list first, so removing them never disturbs the key
        // set while it is being iterated.
        val excess = map.size - limit
        if (excess <= 0) return
        map.keys.take(excess).forEach { map.remove(it) }
    }

    private fun trimTight() {
        // Evicts the oldest spots beyond MAX_TIGHT_SPOTS in one pass.
        val excess = tight.size - MAX_TIGHT_SPOTS
        if (excess <= 0) return
        tight.keys.take(excess).forEach { tight.remove(it) }
    }

    /** Keyed by package + window: one record per window of a package. */
    private fun windowKey(record: HomeWindowRecord) =
        "${record.packageName}$KEY_SEPARATOR${record.window}"

    /** Keyed by reason + package + English, so a repeated sentence keeps one entry. */
    private fun leftKey(english: HomeLeftEnglish) =
        "${english.reason.name}$KEY_SEPARATOR${english.packageName}$KEY_SEPARATOR${english.english}"

    /** True when the package was new to the sheet. Bounded by [MAX_PACKAGES]. */
    private fun rememberPackage(packageName: String): Boolean {
        // Once MAX_PACKAGES names are held, further packages are never remembered and never count
        // as new.
        if (packageName in packagesSeen || packagesSeen.size >= MAX_PACKAGES) return false
        packagesSeen.add(packageName)
        return true
    }

    fun distinctPackages(): List<String> = synchronized(lock) { packagesSeen.toList() }

    /** The HOME layout errors kept this session, oldest first. */
    fun homeErrors(): List<HomeError> = synchronized(lock) { homeErrors.toList() }

    /** The most recent reading per distinct sentence, in the order last updated. */
    fun homeLeftEnglish(): List<HomeLeftEnglish> = synchronized(lock) { homeLeft.values.toList() }

    /** A consistent copy of the HOME record alone, taken under one lock. */
    fun homePart(): HomeJournalPart = synchronized(lock) {
        HomeJournalPart(
            windows = homeWindows.values.toList(),
            leftEnglish = homeLeft.values.toList(),
            errors = homeErrors.toList(),
        )
    }

    fun homeWindows(): List<HomeWindowRecord> = synchronized(lock) { homeWindows.values.toList() }

    /**
     * Records a HOME layout error. A consecutive repeat of the same stage and
     * error replaces the last entry instead of adding one, so the most recent
     * report of it is kept. Returns true when a new entry was added.
     */
    fun noteHomeError(error: HomeError): Boolean = synchronized(lock) {
        val last = homeErrors.lastOrNull()
        // Only the immediately previous entry is compared; the same error after a different one is
        // added again.
        if (last != null && last.stage == error.stage && last.error == error.error) {
            homeErrors.removeLast()
            homeErrors.addLast(error)
            return@synchronized false
        }
        homeErrors.addLast(error)
        while (homeErrors.size > MAX_HOME_ERRORS) homeErrors.removeFirst()
        true
    }

    /** Returns true when a sentence was stranded for the first time. */
    fun noteHomeLeft(items: Collection<HomeLeftEnglish>): Boolean = synchronized(lock) {
        var newest = false
        for (english in items) {
            // Removing before re-inserting moves the key to the end, so eviction follows last
            // update. A key evicted earlier counts as new again.
            if (homeLeft.remove(leftKey(english)) == null) newest = true
            homeLeft[leftKey(english)] = english
        }
        trim(homeLeft, MAX_HOME_LEFT)
        newest
    }

    /** Records the freshest reading of each tight spot; true when any spot is new or changed. */
    fun noteTight(spots: Collection<TightSpot>): Boolean = synchronized(lock) {
        var changed = false
        for (spot in spots) {
            val key = tightKey(spot)
            // The spot is removed before being re-inserted, because a plain put on an existing key
            // would keep its old position.
            val previous = tight.remove(key)
            tight[key] = spot // re-insert: insertion order is the eviction order
            if (previous == null || !previous.sameAs(spot)) changed = true
        }
        trimTight()
        changed
    }

    /**
     * Records a freshly-seen page. A repeat of the same screen REPLACES the last
     * entry instead of adding another. Returns true when the sheet could actually
     * change — a new package, a new screen, or a repeat that differs in more than
     * its age.
     */
    fun record(entry: OverlayScreenRecord): Boolean = synchronized(lock) {
        val packageNewToSheet = rememberPackage(entry.packageName)
        val previous = entries.lastOrNull()
        // Only the last screen is compared; returning to an earlier screen after another one
        // appends it again.
        if (previous?.sameScreen(entry) == true) {
            entries.removeLast()
            entries.addLast(entry)
            // A repeat that differs only in its age is no change.
            val changedPage = packageNewToSheet ||
                previous.copy(atSeconds = entry.atSeconds) != entry
            return@synchronized changedPage
        }
        entries.addLast(entry)
        // With a capacity of zero or less, every screen is dropped right after it is added.
        while (entries.size > capacity) entries.removeFirst()
        true
    }

    /** True when the package is new or the window's record changed. */
    fun recordHomeWindow(record: HomeWindowRecord): Boolean = synchronized(lock) {
        val packageNewToSheet = rememberPackage(record.packageName)
        val previous = homeWindows.remove(windowKey(record))
        homeWindows[windowKey(record)] = record
        trim(homeWindows, MAX_HOME_WINDOWS)
        // A window evicted by the trim counts as new when it returns.
        packageNewToSheet || previous == null || !previous.sameAs(record)
    }

    /**
     * Re-seeds the journal from a snapshot. What the live journal already holds
     * is merged after the restored data, so it stays newest and is the last to
     * be evicted.
     */
    fun restore(
        screens: List<OverlayScreenRecord>,
        packages: List<String>,
        tightSpots: List<TightSpot> = emptyList(),
        home: HomeJournalPart = HomeJournalPart(),
    ) = synchronized(lock) {
        // The live contents are copied before the clears below, which would otherwise lose them.
        val liveScreens = entries.toList()
        val livePackages = packagesSeen.toList()
        val liveTight = tight.values.toList()
        val live = HomeJournalPart(
            windows = homeWindows.values.toList(),
            leftEnglish = homeLeft.values.toList(),
            errors = homeErrors.toList(),
        )
        entries.clear()
        packagesSeen.clear()
        tight.clear()
        homeWindows.clear()
        homeLeft.clear()
        homeErrors.clear()

        // Windows and stranded English are keyed: the live reading supersedes
        // the snapshot's. Errors are appended in order, snapshot first.
        for (window in home.windows + live.windows) {
            homeWindows.remove(windowKey(window))
            homeWindows[windowKey(window)] = window
        }
        trim(homeWindows, MAX_HOME_WINDOWS)
        for (left in home.leftEnglish + live.leftEnglish) {
            homeLeft.remove(leftKey(left))
            homeLeft[leftKey(left)] = left
        }
        trim(homeLeft, MAX_HOME_LEFT)
        // Unlike noteHomeError, a restore does not fold repeated errors. Trimming drops snapshot
        // errors before live ones.
        for (error in home.errors + live.errors) homeErrors.addLast(error)
        while (homeErrors.size > MAX_HOME_ERRORS) homeErrors.removeFirst()

        // Snapshot names are offered first. If more than MAX_PACKAGES are combined, the later
        // names, including live ones, are left out.
        for (packageName in packages + livePackages) rememberPackage(packageName)
        for (entry in screens + liveScreens) {
            // Every restored screen's package is remembered as well, subject to the same bound.
            rememberPackage(entry.packageName)
            entries.addLast(entry)
        }
        // Live screens come last, so the trim drops snapshot screens first.
        while (entries.size > capacity) entries.removeFirst()
        // Spots are keyed by package+English and REPLACE a prior key outright.
        for (spot in tightSpots + liveTight) {
            val key = tightKey(spot)
            tight.remove(key)
            tight[key] = spot
        }
        trimTight()
    }

    /** Snapshot, oldest first — the order the driver encountered the screens. */
    fun screens(): List<OverlayScreenRecord> = synchronized(lock) { entries.toList() }

    /** Snapshot, oldest first. */
    fun tightSpots(): List<TightSpot> = synchronized(lock) { tight.values.toList() }

    companion object {
        /** Bound on the distinct packages remembered. */
        const val MAX_PACKAGES = 64

        /** Bound on the tight spots kept; the oldest drops first. */
        const val MAX_TIGHT_SPOTS = 60

        /** Bound on the HOME window records kept. */
        const val MAX_HOME_WINDOWS = 12

        /**
         * Bound on stranded sentences kept; the least recently updated drops first.
         */
        const val MAX_HOME_LEFT = 80

        /**
         * Bound on HOME errors kept; the oldest drops first.
         */
        const val MAX_HOME_ERRORS = 6

        /** Default bound on the screen ring; the oldest drops first. */
        const val DEFAULT_CAPACITY = 50

        /** Cannot appear in an app package name, unlike any printable marker. */
        private const val KEY_SEPARATOR = '\u0000'
    }
}
