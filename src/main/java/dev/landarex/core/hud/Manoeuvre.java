/*
 * Defines the integer manoeuvre vocabulary that guidance sources share and that HudArrow and
 * AmapIcons map from. Roundabout exits are encoded as ranges: 25–34 for right-hand traffic and
 * 35–44 for left-hand traffic, with the exit number derived by offset. KNOWN lists every valid
 * code, and TEST_DOMAIN gives a wider integer span that reaches past both ends.
 */
package dev.landarex.core.hud;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

/**
 * The manoeuvre vocabulary shared by the guidance sources, from which the HUD arrow and icons
 * are derived.
 */
public final class Manoeuvre {

    public static final int NONE = 0;

    public static final int TURN_LEFT = 1;

    public static final int TURN_RIGHT = 2;

    public static final int SLIGHT_LEFT = 3;

    public static final int SLIGHT_RIGHT = 4;

    public static final int SHARP_LEFT = 7;

    public static final int SHARP_RIGHT = 8;

    public static final int U_TURN_LEFT = 9;

    public static final int U_TURN_RIGHT = 10;

    public static final int STRAIGHT = 11;

    public static final int STRAIGHT_DOTTED = 12;

    public static final int ROUNDABOUT_ENTER = 13;

    public static final int WAYPOINT = 45;

    public static final int ROUNDABOUT_LEAVE = 24;

    public static final int ROUNDABOUT_EXIT_RHT_FIRST = 25;

    public static final int FERRY = 46;

    public static final int TOLL_BOOTH = 47;

    public static final int DESTINATION = 48;

    public static final int ROUNDABOUT_EXIT_RHT_LAST = 34;

    public static final int ROUNDABOUT_EXIT_LHT_FIRST = 35;

    public static final int ROUNDABOUT_EXIT_LHT_LAST = 44;

    public static final int TUNNEL = 49;

    public static final Manoeuvre INSTANCE = new Manoeuvre();

    public static final List<Integer> KNOWN;

    private static final List<Integer> TEST_DOMAIN;

    private Manoeuvre() {}

    public final List<Integer> getKNOWN() {
        return KNOWN;
    }

    public final List<Integer> getTEST_DOMAIN() {
        return TEST_DOMAIN;
    }

    public static boolean isKnown(int manoeuvre) {
        return KNOWN.contains(manoeuvre);
    }

    public static boolean isLeftHandTrafficRoundabout(int manoeuvre) {
        // Only codes 35–44 count. Right-hand exits (25–34), enter (13) and leave (24) return
        // false.
        return 35 <= manoeuvre && manoeuvre < 45;
    }

    public static boolean isRoundabout(int manoeuvre) {
        // Covers enter (13), leave (24) and all twenty numbered exits (25–44).
        return manoeuvre == 13
                || manoeuvre == 24
                || 25 <= manoeuvre && manoeuvre < 45;
    }

    /** The 1-based roundabout exit number, or null when the manoeuvre is not a roundabout exit. */
    public static Integer roundaboutExit(int manoeuvre) {
        // For right-hand exits the code minus 24 gives the exit number, so 25 gives 1 and 34 gives
        // 10. For left-hand exits the code minus 34 gives it, so 35 gives 1 and 44 gives 10. Enter
        // and leave codes return null.
        return 25 <= manoeuvre && manoeuvre < 35
                ? Integer.valueOf(manoeuvre - ROUNDABOUT_LEAVE)
                : 35 <= manoeuvre && manoeuvre < 45
                ? Integer.valueOf(manoeuvre - ROUNDABOUT_EXIT_RHT_LAST)
                : null;
    }

    static {
        // KNOWN is built in ascending order: 0–4, 7–13, 24, 25–44, then 45–49. That makes 38
        // codes, with 5, 6 and 14–23 left out. isKnown searches this list linearly.
        List list;
        List<Integer> listBuilder = CollectionsKt.createListBuilder();
        listBuilder.addAll(CollectionsKt.listOf(new Integer[]{
                NONE,
                TURN_LEFT,
                TURN_RIGHT,
                SLIGHT_LEFT,
                SLIGHT_RIGHT}));
        listBuilder.addAll(CollectionsKt.listOf(new Integer[]{
                SHARP_LEFT,
                SHARP_RIGHT,
                U_TURN_LEFT,
                U_TURN_RIGHT}));
        listBuilder.addAll(CollectionsKt.listOf(new Integer[]{
                STRAIGHT,
                STRAIGHT_DOTTED,
                ROUNDABOUT_ENTER,
                ROUNDABOUT_LEAVE}));

        // IntRange is inclusive, so this adds all twenty exit codes, 25 through 44.
        CollectionsKt.addAll(listBuilder, new IntRange(
                25,
                44));

        listBuilder.addAll(CollectionsKt.listOf(new Integer[]{
                WAYPOINT,
                FERRY,
                TOLL_BOOTH,
                DESTINATION}));

        listBuilder.add(Integer.valueOf(TUNNEL));
        KNOWN = CollectionsKt.build(listBuilder);

        // Spans −5 through 120 inclusive (126 values), so a test also covers negative and
        // out-of-range codes.
        list = CollectionsKt.toList(new IntRange(
                -5,
                120));

        TEST_DOMAIN = list;
    }
}
