/*
 * Holds the app's spacing scale as a singleton of eight float sizes, set once in the static block.
 * The sizes run from hair 4 up to page 40, and layouts read them through the getters.
 */
package dev.landarex.ui.theme;

public final class Space {
    public static final int $stable = 0;
    private static final float gap;
    private static final float gutter;
    /**
     * Built before the static block runs, which works only while the constructor reads no spacing
     * value.
     */
    public static final Space INSTANCE = new Space();
    private static final float hair;
    private static final float page;
    private static final float section;
    private static final float snug;
    private static final float tight;
    private static final float wide;

    static {
        // The scale rises in steps of 4 from 4 to 24, then in steps of 8 to 32 and 40. Inserting a
        // value should keep it ascending.
        hair = 4;
        tight = 8;
        snug = 12;
        gap = 16;
        gutter = 20;
        section = 24;
        wide = 32;
        page = 40;
    }

    private Space() {
    }

    public final float getGap_D9Ej5fM() {
        return gap;
    }

    public final float getGutter_D9Ej5fM() {
        return gutter;
    }

    public final float getHair_D9Ej5fM() {
        return hair;
    }

    public final float getPage_D9Ej5fM() {
        return page;
    }

    public final float getSection_D9Ej5fM() {
        return section;
    }

    public final float getSnug_D9Ej5fM() {
        return snug;
    }

    public final float getTight_D9Ej5fM() {
        return tight;
    }

    public final float getWide_D9Ej5fM() {
        return wide;
    }
}
