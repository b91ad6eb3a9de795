/*
 * Lists the vehicle board's cards, each carrying a string id that is set at construction;
 * getEntries returns every card in declaration order, and getId returns a card's id.
 */
package dev.landarex.core.present;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The cards of the vehicle board, each with a stable id.
 */
public enum VehicleCard {
    BATTERY_NOW("battery_now"),
    LIMITS("limits"),
    HISTORY("history"),
    MOTORS("motors"),
    CLIMATE("climate"),
    TYRES("tyres"),
    BODY("body"),
    LIGHTS("lights"),
    SEATS("seats"),
    DRIVING("driving"),
    ;
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Each id is the lowercase form of the constant's name and is assigned once by the
     * constructor.
     */
    private final String id;
    VehicleCard(final String id){
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId(){
        return id;
    }
}
