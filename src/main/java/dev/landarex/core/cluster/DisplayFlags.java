package dev.landarex.core.cluster;

/**
 * Display flag bits and ids used by the cluster code.
 */
public final class DisplayFlags {
    public static final DisplayFlags INSTANCE = new DisplayFlags();

    private DisplayFlags() {
    }

    /**
     * Bit flags meant to be combined with OR; PRIVATE | PRESENTATION is 0xC.
     */
    public static final int PRIVATE = 0x4;
    public static final int PRESENTATION = 0x8;

    /** Display type 5 = TYPE_VIRTUAL. */
    public static final int TYPE_VIRTUAL = 5;

    /** The default display's id. */
    public static final int DEFAULT_DISPLAY_ID = 0;
}
