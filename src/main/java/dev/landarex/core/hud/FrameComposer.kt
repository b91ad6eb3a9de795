package dev.landarex.core.hud

/**
 * Turns a [GuidanceSnapshot] plus its display context into the fully-formatted [HudFrame].
 *
 * The manoeuvre glyph is used unless a hazard is present and has a glyph of its own; with a hazard the
 * arrow is 0 and the hazard distance replaces the headline distance. The speed limit and its sign are
 * only included when [showSpeedSign] is true.
 */
internal object FrameComposer {

    /**
     * Composes [snapshot] into a [HudFrame]. [baseMillis] anchors every ETA; [showSpeedSign] gates the
     * speed limit, whose sign is fetched only when true.
     */
    fun compose(
        snapshot: GuidanceSnapshot,
        baseMillis: Long,
        formatting: HudFormatting,
        glyphs: GlyphSource,
        source: SignSource?,
        showSpeedSign: Boolean,
    ): HudFrame {
        val hazard = snapshot.hazard
        // Any hazard forces the arrow to 0, whatever the manoeuvre.
        val manoeuvre = if (hazard != null) {
            0
        } else {
            HudArrow.forManoeuvre(snapshot.manoeuvre)
        }
        // The manoeuvre glyph is always looked up because it is the fallback when the hazard kind
        // has no glyph.
        val manoeuvreGlyph = glyphs.manoeuvreGlyph(snapshot.manoeuvre, snapshot.effectiveRoundaboutExit)
        val hazardGlyph = if (hazard == null) null else glyphs.hazardGlyph(hazard.kind)
        val glyph = hazardGlyph ?: manoeuvreGlyph
        // A hazard's distance wins even when its kind has no glyph and the manoeuvre glyph is
        // shown.
        val distance = if (hazard != null) hazard.distanceMetres else snapshot.distanceMetres
        // A zero or negative limit is treated as no limit.
        val limit = snapshot.speedLimitKmh?.takeIf { it > 0 }
        // The sign is fetched only when it will be shown, a positive limit exists and a source is
        // given.
        val sign = if (showSpeedSign && limit != null && source != null) source.signFor(limit) else null
        // The road line and arrival text share baseMillis, so both show the same arrival time.
        return HudFrame(
            arrow = manoeuvre,
            glyphPng = glyph,
            distanceMetres = distance,
            roadLine = RoadLine.compose(
                roadName = snapshot.roadName,
                distanceMetres = snapshot.remainingMetres,
                tripSeconds = snapshot.remainingSeconds,
                arrivalEpochMillis = ArrivalTime.epochMillis(snapshot.remainingSeconds, baseMillis),
                formatting = formatting,
            ),
            arrivalText = ArrivalTime.text(snapshot.remainingSeconds, baseMillis, formatting),
            progress = RouteProgress.fraction(snapshot.remainingMetres, snapshot.totalRouteMetres),
            speedLimitKmh = if (showSpeedSign) limit else null,
            speedLimitPng = sign,
        )
    }
}
