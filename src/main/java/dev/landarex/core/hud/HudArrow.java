/*
 * Holds the HUD's native arrow codes and maps Manoeuvre codes onto them. PERMITTED contains
 * exactly the values forManoeuvre can return.
 */
package dev.landarex.core.hud;

import java.util.Set;

import kotlin.collections.ArraysKt;

/**
 * The HUD's native arrow codes, and the mapping from {@link Manoeuvre} codes to them.
 * Manoeuvres without a native arrow map to {@link #BLANK}. */
public final class HudArrow {

    public static final int RIGHT = 2;

    public static final int SLIGHT_RIGHT = 5;

    public static final int U_TURN_RIGHT = 8;

    public static final int BLANK = 99;

    /**
     * This is the set of possible forManoeuvre results: 0, 1, 2, 3, 5, 7, 8, 11 and 99.
     */
    public static final Set<Integer> PERMITTED = ArraysKt.toSet(new Integer[]{0, 1, 2, 3, 5, 7, 8, 11, 99});

    public static final HudArrow INSTANCE = new HudArrow();

    public static final int LEFT = 1;

    public static final int SLIGHT_LEFT = 3;

    public static final int CLEAR = 0;

    public static final int STRAIGHT = 11;

    public static final int U_TURN_LEFT = 7;

    private HudArrow() {}

    public static int forManoeuvre(int manoeuvre) {
        int arrow;
        switch (manoeuvre) {
            case 0:
                arrow = 0;
                break;
            case 1:
            // The HUD has no sharp-turn arrows, so sharp left (7) and sharp right (8) fold into
            // the plain turn arrows.
            case 7:
                arrow = 1;
                break;
            case 2:
            case 8:
                arrow = 2;
                break;
            case 3:
                arrow = 3;
                break;
            // The codes overlap in number but differ in meaning: slight-right manoeuvre 4 becomes
            // arrow 5, and U-turn-left manoeuvre 9 becomes arrow 7.
            case 4:
                arrow = 5;
                break;
            case 9:
                arrow = 7;
                break;
            case 10:
                arrow = 8;
                break;
            case 11:
            case 12:
                arrow = 11;
                break;
            // Roundabouts, waypoints, ferries, tolls, destination, tunnels and unknown codes all
            // become BLANK (99).
            default:
                arrow = 99;
        }

        return arrow;
    }

    public final Set<Integer> getPERMITTED() {
        return PERMITTED;
    }
}
