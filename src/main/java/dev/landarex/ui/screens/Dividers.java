package dev.landarex.ui.screens;

public final class Dividers {
    public static final int $stable = 8;
    /**
     * A fresh instance is needed per list; reuse never resets it.
     */
    private boolean first = true;

    /** False on the first call, true on every later one: whether a divider goes before the next row. */
    public final boolean next() {
        boolean divider = !this.first;
        this.first = false;
        return divider;
    }
}
