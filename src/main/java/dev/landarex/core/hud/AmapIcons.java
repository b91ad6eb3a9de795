/*
 * Holds AutoNavi's NEW_ICON turn-icon codes and turns the shared Manoeuvre vocabulary into them
 * through forManoeuvre. TURN_ICONS groups the codes that show a turn arrow.
 */
package dev.landarex.core.hud;

import java.util.Set;

import kotlin.collections.ArraysKt;

/**
 * The {@code NEW_ICON} vocabulary — AutoNavi's turn icon codes.
 */
public final class AmapIcons {

    public static final int FERRY = 13;

    public static final int TOLLBOOTH = 14;

    public static final int DESTINATION = 15;

    /**
     * Holds the left, right, slight, sharp and U-turn-left codes 2–8 plus U-turn right at 19.
     * Straight (9) is left out.
     */
    private static final Set<Integer> TURN_ICONS = ArraysKt.toSet(new Integer[]{2, 3, 4, 5, 6, 7, 8, 19});

    public static final int LEFT = 2;

    public static final int RIGHT = 3;

    public static final int SLIGHT_LEFT = 4;

    public static final int SLIGHT_RIGHT = 5;

    public static final int SHARP_LEFT = 6;

    public static final int SHARP_RIGHT = 7;

    public static final int U_TURN_LEFT = 8;

    public static final int STRAIGHT = 9;

    /**
     * NEUTRAL has the same value as STRAIGHT. Straight manoeuvres and unmapped codes therefore
     * produce the same icon and cannot be told apart once mapped.
     */
    public static final int NEUTRAL = 9;

    public static final int WAYPOINT = 10;

    public static final int ROUNDABOUT_ENTER = 11;

    public static final int ROUNDABOUT_LEAVE = 12;

    public static final int TUNNEL = 16;

    /** U-turn to the right. */
    public static final int U_TURN_RIGHT = 19;

    public static final AmapIcons INSTANCE = new AmapIcons();

    private AmapIcons() {}

    /** Maps a {@link Manoeuvre} code to its icon; codes without one map to {@link #NEUTRAL}. */
    public static int forManoeuvre(int manoeuvre) {
        if (manoeuvre == 1) {
            return LEFT;
        } else if (manoeuvre == 2) {
            return RIGHT;
        } else if (manoeuvre == 3) {
            return SLIGHT_LEFT;
        } else if (manoeuvre == 4) {
            return SLIGHT_RIGHT;
        } else if (manoeuvre == 7) {
            return SHARP_LEFT;
        } else if (manoeuvre == 8) {
            return SHARP_RIGHT;
        } else if (manoeuvre == 9) {
            return U_TURN_LEFT;
        } else if (manoeuvre == 10) {
            return U_TURN_RIGHT;
        } else if (manoeuvre == 11 || manoeuvre == 12) {
            return STRAIGHT;
        } else if (manoeuvre == 13) {
            return ROUNDABOUT_ENTER;
        } else if (manoeuvre == 24) {
            return ROUNDABOUT_LEAVE;
        } else if (25 <= manoeuvre && manoeuvre < 45) {
            return ROUNDABOUT_ENTER;
        } else if (manoeuvre == 45) {
            return WAYPOINT;
        } else if (manoeuvre == 46) {
            return FERRY;
        } else if (manoeuvre == 47) {
            return TOLLBOOTH;
        } else if (manoeuvre == 48) {
            return DESTINATION;
        } else if (manoeuvre == 49) {
            return TUNNEL;
        } else {
            return NEUTRAL;
        }
    }

    public final Set<Integer> getTURN_ICONS() {
        return TURN_ICONS;
    }
}
