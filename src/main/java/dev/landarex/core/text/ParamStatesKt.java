/*
 * Static tables that turn raw parameter values into Wording entries, built once by the static
 * initializer when the class loads. The Codes tables map individual raw values, while the Level
 * table pairs the range 1 to 5 with a code map.
 */
package dev.landarex.core.text;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;

/** What each raw value of a parameter means, as wording. */
public final class ParamStatesKt {
    // 0 closed, 1 open.
    static final ParamEncoding.Codes DOOR;
    // 0 unbuckled, 1 buckled.
    static final ParamEncoding.Codes BELT;
    // 1 free, 2 occupied.
    static final ParamEncoding.Codes SEAT_OCCUPANCY;
    // Levels 1 to 5, 0 off.
    static final ParamEncoding.Level SEAT_LEVEL;
    // 1 on, 2 off.
    static final ParamEncoding.Codes SEAT_STATUS;

    static {
        Map doorCodes = MapsKt.mapOf(
            new Pair(0, Wording.STATE_CLOSED),
            new Pair(1, Wording.STATE_OPEN));
        DOOR = new ParamEncoding.Codes(doorCodes);

        Map beltCodes = MapsKt.mapOf(
            new Pair(0, Wording.STATE_BELT_UNBUCKLED),
            new Pair(1, Wording.STATE_BELT_BUCKLED));
        BELT = new ParamEncoding.Codes(beltCodes);

        // Occupancy starts at 1, not 0, so a raw 0 has no entry in this map.
        Map occupancyCodes = MapsKt.mapOf(
            new Pair(1, Wording.STATE_SEAT_FREE),
            new Pair(2, Wording.STATE_SEAT_OCCUPIED));
        SEAT_OCCUPANCY = new ParamEncoding.Codes(occupancyCodes);

        // Only 0 gets a word here; values 1 to 5 are left to the range passed alongside it.
        Map levelCodes = MapsKt.mapOf(new Pair(0, Wording.STATE_OFF));
        SEAT_LEVEL = new ParamEncoding.Level(new IntRange(1, 5), levelCodes);

        // Seat status uses 1 for on and 2 for off, unlike the 0/1 door and belt tables.
        Map statusCodes = MapsKt.mapOf(
            new Pair(1, Wording.STATE_ON),
            new Pair(2, Wording.STATE_OFF));
        SEAT_STATUS = new ParamEncoding.Codes(statusCodes);
    }
}
