package dev.landarex.core.hud;

/**
 * Where the HUD glyph images come from.
 */
public interface GlyphSource {

    /**
     * The glyph for a manoeuvre, with the roundabout exit when there is one.
     */
    byte[] manoeuvreGlyph(int manoeuvre, Integer exit);

    /** The glyph for a hazard. */
    byte[] hazardGlyph(HazardKind kind);
}
