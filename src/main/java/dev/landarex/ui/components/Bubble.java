package dev.landarex.ui.components;

/**
 * One bubble's fixed parameters: where it starts, how big it is, how strongly it shows, how many
 * laps it climbs, its phase offset, and its wobble.
 */
final class Bubble {
    private final float x;
    private final float size;
    private final float opacity;
    private final int laps;
    private final float phase;
    private final float wobble;

    /**
     * Fields are final, so a bubble's parameters never change after construction. No range checks:
     * any float or lap count is accepted.
     */
    public Bubble(float x, float size, float opacity, int laps, float phase, float wobble) {
        this.x = x;
        this.size = size;
        this.opacity = opacity;
        this.laps = laps;
        this.phase = phase;
        this.wobble = wobble;
    }

    public final int getLaps() { return laps; }

    public final float getOpacity() { return opacity; }

    public final float getPhase() { return phase; }

    public final float getSize() { return size; }

    public final float getWobble() { return wobble; }

    public final float getX() { return x; }
}
