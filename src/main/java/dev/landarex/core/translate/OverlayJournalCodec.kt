/*
 * Reads and writes a line-based text journal of overlay activity: a header line, then one record
 * per line whose first field names its kind. encode writes packages, tight spots, home windows,
 * left-English entries, errors and then screens, in that order. decode first checks the header,
 * then splits each line on FIELD and hands it to a parser for its kind. Each parser returns null
 * on a wrong field count or an unparsable field, so that line is dropped. The kept lists are then
 * trimmed to fixed maximums that favour the newest entries. unescape turns backslash sequences in
 * text fields back into characters.
 */
package dev.landarex.core.translate

/**
 * The overlay journal file format: a header line, then one tab-separated record per line.
 * A malformed line decodes to NOTHING, never a partial record.
 */
object OverlayJournalCodec {

    const val HEADER = "# LandaRex overlay journal v1"
    private const val FIELD = '\t'
    private const val LIST = '\u001f'
    private const val NONE = "-"
    private const val PACKAGE = ""
    private const val SCREEN = ""
    private const val TIGHT = ""
    private const val HOME_WINDOW = ""
    private const val HOME_LEFT = ""
    private const val HOME_ERROR = ""
    private const val TEXTURE = "texture"
    /**
     * Screen lines are accepted only at these three lengths, and the 15-field form adds
     * fellToRussian after the two occlusion fields.
     */
    private const val SCREEN_FIELDS = 14 // with the occlusion fields
    private const val SCREEN_FIELDS_V1 = 12 // without the occlusion fields
    private const val SCREEN_FIELDS_ARMENIAN = 15 // with the fell-to-Russian count
    private const val TIGHT_FIELDS = 9
    /**
     * A tight-spot line has 10 fields only when overTexture was set; encode then appends TEXTURE
     * as the last field.
     */
    private const val TIGHT_FIELDS_TEXTURE = 10 // trailing texture marker
    private const val HOME_WINDOW_FIELDS = 9
    private const val HOME_LEFT_FIELDS = 5
    private const val HOME_ERROR_FIELDS = 4

    /** Inflates a tight-spot line; a wrong length or an unparsable field yields null. */
    private fun tightSpot(f: List<String>): TightSpot? {
        // The field count alone gives the flag: 9 fields means false, and 10 fields ending in
        // TEXTURE means true. Any other 10th value, such as "wood", or any other length rejects
        // the whole line.
        val texture = when {
            f.size == TIGHT_FIELDS -> false
            f.size == TIGHT_FIELDS_TEXTURE && f[9] == TEXTURE -> true
            else -> return null
        }
        // Each elvis return leaves tightSpot with null on the first bad number or unknown
        // LayoutFit name, so no half-filled TightSpot is built.
        return TightSpot.checked(
            atSeconds = f[1].toLongOrNull() ?: return null,
            packageName = f[2].unescape(),
            english = f[3].unescape(),
            containerWidth = f[4].toIntOrNull() ?: return null,
            containerHeight = f[5].toIntOrNull() ?: return null,
            fit = LayoutFit.entries.firstOrNull { it.name == f[6] } ?: return null,
            scalePercent = f[7].toIntOrNull() ?: return null,
            lines = f[8].toIntOrNull() ?: return null,
            overTexture = texture,
        )
    }

    /** Inflates a screen line of 12, 14 or 15 fields; any other length is rejected. */
    private fun screen(f: List<String>): OverlayScreenRecord? {
        if (f.size != SCREEN_FIELDS && f.size != SCREEN_FIELDS_V1 && f.size != SCREEN_FIELDS_ARMENIAN) return null
        val atSeconds = f[1].toLongOrNull() ?: return null
        // An empty package name rejects a screen line, although tight-spot and home lines accept
        // an empty package.
        val packageName = f[2].unescape().ifEmpty { return null }
        val nodesRead = f[3].toIntOrNull() ?: return null
        val translated = f[4].toIntOrNull() ?: return null
        val values = f[5].toIntOrNull() ?: return null
        val draw = OverlayDraw.entries.firstOrNull { it.name == f[6] } ?: return null
        // NONE stands for no window. An unknown window name also gives null instead of rejecting
        // the line, unlike draw, which rejects it.
        val window = if (f[7] == NONE) null
        else OverlayWindowKind.entries.firstOrNull { it.name == f[7] }
        val coloursSampled = f[8].toIntOrNull() ?: return null
        val coloursFallback = f[9].toIntOrNull() ?: return null
        // NONE means no tally; otherwise the field is a comma list such as "3,0,2", which becomes
        // [3,0,2]. A bad number, or a null from ofCounts, rejects the line.
        val layout = if (f[10] == NONE) null else layoutTally(f[10]) ?: return null
        // The empty case is handled first because splitting an empty string gives one empty
        // element, not an empty list.
        val untranslated = if (f[11].isEmpty()) emptyList()
        else f[11].split(LIST).map { it.unescape() }
        // Occlusion fields: count + the codes seen under the cover. A 12-field record reads them
        // as "no occlusion observed".
        val occluded = if (f.size >= SCREEN_FIELDS) f[12].toIntOrNull() ?: return null else 0
        // At most 8 codes are kept: a field with 10 codes keeps its first 8.
        val under = if (f.size >= SCREEN_FIELDS && f[13].isNotEmpty()) f[13].split(LIST).map { it.unescape() }.take(8)
        else emptyList()
        // Optional 15th field: the count of skips that fell through to Russian; never negative.
        val fellToRussian = if (f.size == SCREEN_FIELDS_ARMENIAN) {
            f[14].toIntOrNull()?.takeIf { it >= 0 } ?: return null
        } else null
        // of builds the record from the core fields, and copy then fills in every remaining
        // decoded field.
        val received = OverlayScreenRecord.of(atSeconds, packageName, nodesRead, translated, untranslated, draw)
        return received.copy(
            values = values, window = window, coloursSampled = coloursSampled,
            coloursFallback = coloursFallback, layout = layout,
            occluded = occluded, under = under, fellToRussian = fellToRussian,
        )
    }

    private fun layoutTally(field: String): LayoutTally? {
        // The return inside map leaves layoutTally with null at the first piece that is not an
        // integer.
        val n = field.split(',').map { it.toIntOrNull() ?: return null }
        return LayoutTally.ofCounts(n)
    }

    /** Everything the file holds, in order. */
    data class Decoded(
        val screens: List<OverlayScreenRecord>, val packages: List<String>,
        val tightSpots: List<TightSpot> = emptyList(), val home: HomeJournalPart = HomeJournalPart(),
    )

    /** Home-window line: time, package (may be empty), window (may be empty), size and counts. */
    private fun homeWindow(f: List<String>): HomeWindowRecord? {
        /**
         * The count must be exactly 9. Empty package and window texts are accepted.
         */
        if (f.size != HOME_WINDOW_FIELDS) return null
        return HomeWindowRecord.of(
            atSeconds = f[1].toLongOrNull() ?: return null,
            packageName = f[2].unescape(),
            window = f[3].unescape(),
            width = f[4].toIntOrNull() ?: return null,
            height = f[5].toIntOrNull() ?: return null,
            nodesRead = f[6].toIntOrNull() ?: return null,
            translated = f[7].toIntOrNull() ?: return null,
            values = f[8].toIntOrNull() ?: return null,
        )
    }

    /** Left-English line: time, package, the English text and why it was left. */
    private fun homeLeft(f: List<String>): HomeLeftEnglish? {
        if (f.size != HOME_LEFT_FIELDS) return null
        return HomeLeftEnglish.of(
            atSeconds = f[1].toLongOrNull() ?: return null,
            packageName = f[2].unescape(),
            english = f[3].unescape(),
            reason = HomeLeft.entries.firstOrNull { it.name == f[4] } ?: return null,
        )
    }

    /** Error line: time, the stage that faulted, the message. */
    private fun homeError(f: List<String>): HomeError? {
        // After unescaping, a blank stage or a blank message rejects the line.
        if (f.size != HOME_ERROR_FIELDS) return null
        return HomeError(
            atSeconds = f[1].toLongOrNull() ?: return null,
            stage = f[2].unescape().ifBlank { return null },
            error = f[3].unescape().ifBlank { return null },
        )
    }

    /**
     * keep limits only the screens (default 50); the other lists have fixed limits below.
     */
    fun decode(text: String, keep: Int = 50): Decoded {
        val lines = text.lines()
        // The first line must equal HEADER exactly. Otherwise every list is empty, and this
        // includes empty input.
        if (lines.firstOrNull() != HEADER) return Decoded(emptyList(), emptyList()) // foreign file: not ours
        val screens = ArrayList<OverlayScreenRecord>()
        val packages = ArrayList<String>()
        val tight = ArrayList<TightSpot>()
        val homeWindows = ArrayList<HomeWindowRecord>()
        val homeLeft = ArrayList<HomeLeftEnglish>()
        val homeErrors = ArrayList<HomeError>()
        for (line in lines.drop(1)) {
            if (line.isEmpty()) continue // empty lines are skipped like unknown kinds
            val f = line.split(FIELD)
            // when takes the first branch whose constant equals the kind field. A kind that
            // matches no branch is ignored.
            when (f[0]) {
                // A package line needs exactly two fields and a non-empty name; any other package
                // line is dropped.
                PACKAGE -> if (f.size == 2 && f[1].isNotEmpty()) packages.add(f[1].unescape())
                TIGHT -> tightSpot(f)?.let { tight.add(it) }
                SCREEN -> screen(f)?.let { screens.add(it) }
                HOME_WINDOW -> homeWindow(f)?.let { homeWindows.add(it) }
                HOME_LEFT -> homeLeft(f)?.let { homeLeft.add(it) }
                HOME_ERROR -> homeError(f)?.let { homeErrors.add(it) }
            }
        }
        // takeLast keeps the records nearest the end of the file, so 70 screens with keep = 50
        // keep the last 50. Packages are de-duplicated first, keeping the first occurrence of
        // each, and then the first 64 remain.
        return Decoded(
            screens.takeLast(keep), packages.distinct().take(64),
            tight.takeLast(60),
            HomeJournalPart(
                homeWindows.takeLast(12), homeLeft.takeLast(80),
                homeErrors.takeLast(6),
            ),
        )
    }

    /** Renders the whole journal file. */
    fun encode(
        screens: List<OverlayScreenRecord>, packages: List<String>, tightSpots: List<TightSpot> = emptyList(),
        home: HomeJournalPart = HomeJournalPart(),
    ): String = buildString {
        // The header must come first, because decode rejects any text whose first line differs
        // from it.
        append(HEADER).append('\n')
        for (packageName in packages) {
            append(PACKAGE).append(FIELD).append(packageName.escape()).append('\n')
        }
        for (spot in tightSpots) {
            append(TIGHT).append(FIELD)
            append(spot.atSeconds.toString()).append(FIELD)
            append(spot.packageName.escape()).append(FIELD)
            append(spot.english.escape()).append(FIELD)
            append(spot.containerWidth.toString()).append(FIELD)
            append(spot.containerHeight.toString()).append(FIELD)
            append(spot.fit.name).append(FIELD)
            append(spot.scalePercent.toString()).append(FIELD)
            // lines is the last field unless the texture marker follows it, which gives the 9- or
            // 10-field forms that tightSpot expects.
            append(spot.lines.toString())
            // the texture marker is written only when set
            if (spot.overTexture) append(FIELD).append(TEXTURE)
            append('\n')
        }
        for (record in home.windows) {
            append(HOME_WINDOW).append(FIELD)
            append(record.atSeconds.toString()).append(FIELD)
            append(record.packageName.escape()).append(FIELD)
            append(record.window.escape()).append(FIELD)
            append(record.width.toString()).append(FIELD)
            append(record.height.toString()).append(FIELD)
            append(record.nodesRead.toString()).append(FIELD)
            append(record.translated.toString()).append(FIELD)
            append(record.values.toString()).append('\n')
        }
        for (entry in home.leftEnglish) {
            append(HOME_LEFT).append(FIELD)
            append(entry.atSeconds.toString()).append(FIELD)
            append(entry.packageName.escape()).append(FIELD)
            append(entry.english.escape()).append(FIELD)
            append(entry.reason.name).append('\n')
        }
        for (error in home.errors) {
            append(HOME_ERROR).append(FIELD)
            append(error.atSeconds.toString()).append(FIELD)
            append(error.stage.escape()).append(FIELD)
            append(error.error.escape()).append('\n')
        }
        // Every screen line gets the 14 fields below, plus fellToRussian when it is non-null. That
        // makes the 14- and 15-field lengths screen() accepts.
        for (record in screens) {
            val fields = buildList {
                add(SCREEN) // kind
                add(record.atSeconds.toString())
                add(record.packageName.escape())
                add(record.nodesRead.toString())
                add(record.translated.toString())
                add(record.values.toString())
                add(record.draw.name)
                add(record.window?.name ?: NONE)
                add(record.coloursSampled.toString())
                add(record.coloursFallback.toString())
                // The counts are comma-joined, so they read back through layoutTally; a null
                // layout is written as NONE.
                add(record.layout?.counts()?.joinToString(",") ?: NONE)
                add(record.untranslated.joinToString("") { it.escape() })
                add(record.occluded.toString())
                add(record.under.joinToString("") { it.escape() })
                record.fellToRussian?.let { add(it.toString()) } // optional trailing field
            }
            append(fields.joinToString(FIELD.toString())).append('\n')
        }
    }

    private fun String.escape(): String = buildString(length) {
        for (char in this@escape) when (char) {
            '\\' -> append("\\\\")
            FIELD -> append("")
            LIST -> append("")
            '\n' -> append("")
            '\r' -> append("")
            else -> append(char)
        }
    }

    /**
     * Each backslash and the character after it become one character: \\ gives a backslash, t
     * gives FIELD, u gives LIST, and n and r give newline and carriage return. Any other following
     * character is kept without its backslash, and a lone backslash at the end is kept as it is.
     * For example, a, backslash, t, b decodes to a, tab, b.
     */
    private fun String.unescape(): String = buildString(length) {
        var i = 0
        while (i < this@unescape.length) {
            val char = this@unescape[i]
            if (char != '\\' || i + 1 >= this@unescape.length) {
                append(char)
                i++
                continue
            }
            append(
                when (this@unescape[i + 1]) {
                    '\\' -> '\\'
                    't' -> FIELD
                    'u' -> LIST
                    'n' -> '\n'
                    'r' -> '\r'
                    else -> this@unescape[i + 1]
                },
            )
            // Moving past both the backslash and its code character stops the code character from
            // being read again as an ordinary one.
            i += 2
        }
    }
}
