/*
 * Lists two control heights, 56 and 64, each stored as a float and read through getHeight_D9Ej5fM;
 * getEntries exposes the constants as EnumEntries.
 */
package dev.landarex.ui.components;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/** Shared heights for the app's primary controls. */
public enum ButtonSize {
    Regular(56),
    Large(64);

    private static final EnumEntries $ENTRIES = ResultKt.enumEntries(values());

    private final float height;

    ButtonSize(float height) {
        this.height = height;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final float getHeight_D9Ej5fM() {
        return height;
    }
}
