/*
 * Holds the five window command words as the ints 1 to 5; WindowFallback picks VENT, HALF or OPEN
 * among them by position.
 */
package dev.landarex.core.safety;

/**
 * The window command words.
 */
public final class WindowCommand {
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int STOP = 3;
    public static final int HALF = 4;
    public static final int VENT = 5;
    public static final WindowCommand INSTANCE = new WindowCommand();

    private WindowCommand() {}
}
