/*
 * Holds the fixed list of permitted writes and an index of it by action name, both built once when
 * the class loads. Static initialisers run in textual order, so ENTRIES is filled before the
 * static block reads it to build BY_ACTION. Callers reach the data either through the static
 * fields or through INSTANCE and its two getters, which return those same objects. Each entry's
 * admitted values are either an inclusive IntRange, such as 16..30 for the setpoint, or an
 * explicit member set, such as {1, 3} for the front trunk, which leaves 2 out. The mirror entry's
 * pulse timing comes from the constants declared here, and the three key entries on device 9000
 * take their fid from the matching ClimateKey press code.
 */
package dev.landarex.core.safety;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;

/**
 * Every write the app can perform. Each entry names one action, the device and
 * fid it is written to, the values it admits and the family it belongs to.
 * Anything absent from this table is not a permitted write.
 */
public final class WriteTable {
    /**
     * The private constructor does nothing, so INSTANCE is the only object made, and building it
     * before ENTRIES is initialised reads no state.
     */
    private WriteTable() {}

    /**
     * Passed as the second argument of the mirrors.fold WritePulse, next to the 0 that the table
     * comment describes as the value written after the command; 350 ms.
     */
    public static final long MIRROR_PULSE_MS = 350L;
    /**
     * Passed as the third argument of the same mirrors.fold WritePulse; 8000 ms, so it is about 23
     * times the pulse value above.
     */
    public static final long MIRROR_SETTLE_MS = 8000L;
    /**
     * Public window spacing value of 150 ms; unlike the mirror timings, no table entry is built
     * from it.
     */
    public static final long WINDOW_BURST_SPACING_MS = 150L;

    /**
     * Shared instance whose getters return the static ENTRIES and BY_ACTION. This allows
     * instance-style access through INSTANCE as well as access through the static fields.
     */
    public static final WriteTable INSTANCE = new WriteTable();

    /** Every action the app may ever name. */
    private static final List<WriteEntry> ENTRIES = CollectionsKt.listOf(
        new WriteEntry("climate.power",     1000, 501219364, new ValueDomain.Range(new IntRange(0, 1)),  CommandFamily.CLIMATE, null, null,                  null, null, "climate on/off (0=off, 1=on)"),
        new WriteEntry("climate.autoManual",1000, 501219352, new ValueDomain.Range(new IntRange(0, 1)),  CommandFamily.CLIMATE, null, null,                  null, null, "climate auto/manual (0=auto, 1=manual)"),
        new WriteEntry("climate.setpoint",  1000, 501219368, new ValueDomain.Range(new IntRange(16, 30)), CommandFamily.CLIMATE, null, null,                 null, null,    "setpoint, C"),
        new WriteEntry("climate.recirculation",1000, 501219355, new ValueDomain.Range(new IntRange(0, 1)), CommandFamily.CLIMATE, null, null,                 null, null,    "recirculation (0=fresh, 1=recirculate)"),
        new WriteEntry("climate.fanLevel",  1000, 501219340, new ValueDomain.Range(new IntRange(1, 7)), CommandFamily.CLIMATE, null, null,               null, null,    "fan level"),
        new WriteEntry("climate.blowDirection",1000, 501219336, new ValueDomain.Range(new IntRange(1, 5)),CommandFamily.CLIMATE, null, null,              null, null,   "blow direction"),
        new WriteEntry("climate.rearDefrost",1000, 501219357, new ValueDomain.Range(new IntRange(0, 1)),  CommandFamily.CLIMATE, null, null,                 null, null,    "rear defrost / mirror heat"),
        new WriteEntry("climate.frontDefrost",1000, 501219362, new ValueDomain.Range(new IntRange(0, 1)),  CommandFamily.CLIMATE, null, null,                 null, null,    "front defrost"),

        new WriteEntry("climate.compressor",  9000, ClimateKey.COMPRESSOR.getPressCode(),   new ValueDomain.Range(new IntRange(0, 1)), CommandFamily.CLIMATE, null, ClimateKey.COMPRESSOR,   null, null, "A/C key (1=on, 0=off)"),
        new WriteEntry("climate.ventilation", 9000, ClimateKey.VENTILATION.getPressCode(),  new ValueDomain.Range(new IntRange(0, 1)), CommandFamily.CLIMATE, null, ClimateKey.VENTILATION,  null, null, "ventilation key (1=on, 0=off)"),
        new WriteEntry("climate.dual",        9000, ClimateKey.DUAL.getPressCode(),         new ValueDomain.Range(new IntRange(0, 1)), CommandFamily.CLIMATE, null, ClimateKey.DUAL,         null, null, "DUAL key (1=on, 0=off)"),

        new WriteEntry("window.fl.command",   1001, 1125122104,           new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.WINDOW_COMMAND, null, null, null, "windowFrontLeftPct", "window FL command (1=open,2=close,3=stop,4=half,5=vent)"),
        new WriteEntry("window.fr.command",   1001, 1125122107,               new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.WINDOW_COMMAND, null, null, null, "windowFrontRightPct", "window FR command"),
        new WriteEntry("window.rl.command",   1001, 1125122112,       new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.WINDOW_COMMAND, null, null, null, "windowRearLeftPct", "window RL command"),
        new WriteEntry("window.rr.command",   1001, 1125122115,               new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.WINDOW_COMMAND, null, null, null, "windowRearRightPct", "window RR command"),

        new WriteEntry("window.fl.position",  1001, 1276219408,                            new ValueDomain.Range(new IntRange(0, 100)), CommandFamily.WINDOW_POSITION, null, null, null, "windowFrontLeftPct", "window FL target position, %"),
        new WriteEntry("window.rl.position",  1001, 1276219416,                            new ValueDomain.Range(new IntRange(0, 100)), CommandFamily.WINDOW_POSITION, null, null, null, "windowRearLeftPct", "window RL target position, %"),
        new WriteEntry("window.fr.position",  1001, 1276219424,                            new ValueDomain.Range(new IntRange(0, 100)), CommandFamily.WINDOW_POSITION, null, null, null, "windowFrontRightPct", "window FR target position, %"),
        new WriteEntry("window.rr.position",  1001, 1276219432,                            new ValueDomain.Range(new IntRange(0, 100)), CommandFamily.WINDOW_POSITION, null, null, null, "windowRearRightPct", "window RR target position, %"),

        new WriteEntry("sunroof.command",     1001, 1125122056,       new ValueDomain.Range(new IntRange(1, 6)), CommandFamily.SUNROOF, null, null, null, "sunroofPct", "sunroof (1=open,2=close,3=tilt,4=stop,5=vent,6=comfort-open)"),
        new WriteEntry("sunshade.command",    1001, 1125122060,   new ValueDomain.Range(new IntRange(1, 2)), CommandFamily.SUNSHADE, null, null, null, null, "sunshade (1=open, 2=close)"),

        new WriteEntry("doors.lock", 1001, 1276141590, new ValueDomain.Range(new IntRange(1, 2)),
            CommandFamily.DOOR_LOCK, null, null, null, "doorLockState", "all four doors (1=unlock, 2=lock)"),

        new WriteEntry("frontTrunk.command", 1001, 1276182560, new ValueDomain.Members(ArraysKt.toSet(new Integer[]{1, 3})),
            CommandFamily.FRONT_TRUNK, null, null, null, "frontTrunkPosition",
            "front trunk (1=open, 3=close)"),

        new WriteEntry("tailgate.command",   1001, 1125122080, new ValueDomain.Members(ArraysKt.toSet(new Integer[]{1, 3})),
            CommandFamily.TAILGATE, null, null, null, null,
            "rear tailgate (1=open, 3=close)"),

        // Written as a pulse: the command value, then 0.
        new WriteEntry("mirrors.fold", 1001, 1324556317,
            new ValueDomain.Members(ArraysKt.toSet(new Integer[]{1, 2})),
            CommandFamily.MIRRORS, null, null,
            new WritePulse(0, MIRROR_PULSE_MS, MIRROR_SETTLE_MS), "mirrorState",
            "side mirrors (1=fold, 2=unfold, then 0)"),

        new WriteEntry("light.cabin", 1023, 1330643002, new ValueDomain.Range(new IntRange(1, 2)),
            CommandFamily.CABIN_LIGHT,
            "Cabin dome light. Device 1023 is banned because it also carries the global vehicle power state, which can power the car down. This single fid is an interior comfort light that BYD's own system applications drive through the same service.",
            null, null, null, "cabin light (1=off, 2=on)"),

        new WriteEntry("light.ambientBrightness", 1023, 1069547536, new ValueDomain.Range(new IntRange(1, 5)),
            CommandFamily.AMBIENT_LIGHT,
            "Interior ambient lighting brightness. Same namespace reasoning as the cabin light; raw value is level+1, so 1 means off and 2..5 are levels 1..4. Nothing outside the cabin is affected.",
            null, null, null, "ambient light brightness (raw = level + 1)"),

        new WriteEntry("light.drl", 1004, 1125122118, new ValueDomain.Range(new IntRange(1, 2)),
            CommandFamily.EXTERIOR_LIGHT,
            "Daytime running lights. Device 1004 is banned because writing the wrong member of a light enum has visible safety consequences. This fid has exactly two members (1=on, 2=off); 0 is invalid and is excluded by the domain.",
            null, null, null, "daytime running lights (1=on, 2=off)"),

        new WriteEntry("light.hazard", 1004, 871366669, new ValueDomain.Range(new IntRange(0, 1)),
            CommandFamily.EXTERIOR_LIGHT,
            "Hazard lights. Narrowed to 0=off and 1=hazard; the firmware's members 2 and 3 assert individual turn indicators and are deliberately outside the permitted domain.",
            null, null, null, "hazard lights (0=off, 1=hazard)"),

        new WriteEntry("seat.driver.vent.switch",    1000, 1276248080, new ValueDomain.Range(new IntRange(1, 2)), CommandFamily.SEAT, null, null, null, null, "driver seat vent switch (1=on, 2=off)"),
        new WriteEntry("seat.driver.heat.switch",    1000, 1276248084, new ValueDomain.Range(new IntRange(1, 2)), CommandFamily.SEAT, null, null, null, null, "driver seat heat switch (1=on, 2=off)"),
        new WriteEntry("seat.passenger.vent.switch", 1000, 1276248088, new ValueDomain.Range(new IntRange(1, 2)), CommandFamily.SEAT, null, null, null, null, "passenger seat vent switch (1=on, 2=off)"),
        new WriteEntry("seat.passenger.heat.switch", 1000, 1276248092, new ValueDomain.Range(new IntRange(1, 2)), CommandFamily.SEAT, null, null, null, null, "passenger seat heat switch (1=on, 2=off)"),

        new WriteEntry("seat.driver.vent.level",    1000, 1276252176, new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.SEAT, null, null, null, null, "driver seat vent level"),
        new WriteEntry("seat.driver.heat.level",    1000, 1276252180, new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.SEAT, null, null, null, null, "driver seat heat level"),
        new WriteEntry("seat.passenger.vent.level", 1000, 1276252184, new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.SEAT, null, null, null, null, "passenger seat vent level"),
        new WriteEntry("seat.passenger.heat.level", 1000, 1276252188, new ValueDomain.Range(new IntRange(1, 5)), CommandFamily.SEAT, null, null, null, null, "passenger seat heat level"),

        // The alternative bodywork seat channel on device 1001.
        new WriteEntry("seat.alt.driver.heat",    1001, 1125122068, new ValueDomain.Range(new IntRange(1, 6)), CommandFamily.SEAT, null, null, null, null, "driver seat heating, bodywork channel (1=off, 2..6=levels 1..5)"),
        new WriteEntry("seat.alt.driver.vent",    1001, 1125122064, new ValueDomain.Range(new IntRange(1, 6)), CommandFamily.SEAT, null, null, null, null, "driver seat ventilation, bodywork channel"),
        new WriteEntry("seat.alt.passenger.heat", 1001, 1125122076, new ValueDomain.Range(new IntRange(1, 6)), CommandFamily.SEAT, null, null, null, null, "passenger seat heating, bodywork channel"),
        new WriteEntry("seat.alt.passenger.vent", 1001, 1125122072, new ValueDomain.Range(new IntRange(1, 6)), CommandFamily.SEAT, null, null, null, null, "passenger seat ventilation, bodywork channel")
    );

    /** Entries keyed by action name, in table order. */
    public static final Map<String, WriteEntry> BY_ACTION;

    static {
        // collectionSizeOrDefault yields the list size because ENTRIES is a collection, and
        // mapCapacity scales it so the map holds every entry without growing. With the 41 entries
        // above, 41 / 0.75 + 1 truncates to 55.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ENTRIES, 10));
        // Any computed capacity below 16 is raised to 16. Here 55 is kept, and LinkedHashMap
        // rounds it up to a table of 64 whose resize threshold, 48, covers all 41 entries.
        // LinkedHashMap is used so that iteration follows table order, as the field comment
        // promises.
        Map<String, WriteEntry> map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        // Walks ENTRIES once, front to back, so insertion order matches declaration order.
        Iterator<WriteEntry> iterator = ENTRIES.iterator();
        while (iterator.hasNext()) {
            WriteEntry entry = iterator.next();
            // put replaces the value if an action name repeats, keeping the first entry's position
            // but the later entry's data. All action names listed above are distinct, so the map
            // ends with the same 41 entries as the list. Map.get on a name absent from the table
            // returns null, which is how a lookup sees an action that is not a permitted write.
            map.put(entry.getAction(), entry);
        }
        // Assigned exactly once, after the loop has finished, so the final field never refers to a
        // partly filled map.
        BY_ACTION = map;
    }

    /**
     * Returns the very map built in the static block, not a copy, so every caller sees the same
     * object.
     */
    public final Map<String, WriteEntry> getBY_ACTION() { return BY_ACTION; }

    /**
     * Returns the same list object held in ENTRIES, in declaration order, which is also the
     * iteration order of BY_ACTION.
     */
    public final List<WriteEntry> getENTRIES() { return ENTRIES; }
}
