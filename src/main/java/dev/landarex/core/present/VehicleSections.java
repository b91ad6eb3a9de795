/*
 * Holds two fixed, ordered lists of ReadingSection built once when the class initializes: six
 * battery sections and ten vehicle sections. Each section has a title from SayKt.say, an optional
 * note (null where none), its parameter names and an on-request flag. From both lists it derives
 * ON_REQUEST_NAMES, the distinct parameter names of flagged sections in first-seen order. Callers
 * read all three through the INSTANCE getters. say runs once per title and note at initialization,
 * not on each getter call.
 */
package dev.landarex.core.present;

import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VehicleSections {
    public static final VehicleSections INSTANCE = new VehicleSections();
    /**
     * Section order here is the order callers receive; within each section, parameter names keep
     * the order they are listed in.
     */
    private static final List<ReadingSection> BATTERY;
    private static final List<ReadingSection> VEHICLE;
    /**
     * Derived from BATTERY and VEHICLE, so it must be assigned after both in the static block.
     */
    private static final List<String> ON_REQUEST_NAMES;

    static {
        // Six sections, of which only the last is flagged on-request (true). Sections without a
        // note pass null as the second argument.
        List<ReadingSection> battery = CollectionsKt.listOf(new ReadingSection[]{new ReadingSection(SayKt.say(Wording.SECTION_PACK), null, CollectionsKt.listOf(new String[]{"soc", "hvVoltageV", "hvCurrentA", "batteryPowerKw"}), false), new ReadingSection(SayKt.say(Wording.SECTION_CELLS), SayKt.say(Wording.SECTION_CELLS_NOTE), CollectionsKt.listOf(new String[]{"cellVoltageMaxV", "cellVoltageMinV", "cellTempMaxC", "cellTempMinC"}), false), new ReadingSection(SayKt.say(Wording.SECTION_LIMITS), SayKt.say(Wording.SECTION_LIMITS_NOTE), CollectionsKt.listOf(new String[]{"bmsMaxChargeKw", "bmsAvailableDischargeKw"}), false), new ReadingSection(SayKt.say(Wording.SECTION_CHARGING), null, CollectionsKt.listOf(new String[]{"gunState", "chargingType", "bmsChargingState", "sessionEnergyKwh", "chargerConnectState", "clusterChargeIndicator"}), false), new ReadingSection(SayKt.say(Wording.SECTION_ELECTRICAL), null, CollectionsKt.listOf("auxVoltageV"), false), new ReadingSection(SayKt.say(Wording.SECTION_ON_REQUEST), SayKt.say(Wording.SECTION_ON_REQUEST_NOTE_BATTERY), CollectionsKt.listOf(new String[]{"soh", "insulationKohm", "batteryChemistry"}), true)});
        BATTERY = battery;
        // Ten sections; as with BATTERY, only the final section is flagged on-request.
        List<ReadingSection> vehicle = CollectionsKt.listOf(new ReadingSection[]{new ReadingSection(SayKt.say(Wording.SECTION_DRIVE), null, CollectionsKt.listOf(new String[]{"speedKmh", "gear", "driveMode", "workMode", "powerState", "acceleratorPct", "brakePct", "frontMotorRpm", "rearMotorRpm"}), false), new ReadingSection(SayKt.say(Wording.SECTION_MOTORS), null, CollectionsKt.listOf(new String[]{"frontMotorTempC", "rearMotorTempC", "frontInverterTempC", "rearInverterTempC", "frontMotorCurrentA", "rearMotorCurrentA"}), false), new ReadingSection(SayKt.say(Wording.SECTION_DOORS), null, CollectionsKt.listOf(new String[]{"doorLockState", "doorFrontLeft", "doorFrontRight", "doorRearLeft", "doorRearRight", "hood", "tailgatePosition", "frontTrunkPosition"}), false), new ReadingSection(SayKt.say(Wording.SECTION_WINDOWS), null, CollectionsKt.listOf(new String[]{"windowFrontLeftPct", "windowFrontRightPct", "windowRearLeftPct", "windowRearRightPct", "sunroofPct"}), false), new ReadingSection(SayKt.say(Wording.SECTION_TYRES), null, CollectionsKt.listOf(new String[]{"tyrePressureFl", "tyrePressureFr", "tyrePressureRl", "tyrePressureRr", "tyreTempFl", "tyreTempFr", "tyreTempRl", "tyreTempRr"}), false), new ReadingSection(SayKt.say(Wording.SECTION_CLIMATE), null, CollectionsKt.listOf(new String[]{"cabinTempC", "outsideTempC", "acPower", "acSetpointC", "acCtrlMode", "fanLevel", "blowDirection", "recirculation", "frontDefrost", "compressorW", "driverSeatHeatLevel", "driverSeatVentLevel", "passengerSeatHeatLevel", "passengerSeatVentLevel"}), false), new ReadingSection(SayKt.say(Wording.SECTION_LIGHTS), null, CollectionsKt.listOf(new String[]{"lowBeam", "highBeam", "sideLights", "drl", "turnSignalMask", "ambientLightLevel", "wiperRelay", "rainSensingEnabled"}), false), new ReadingSection(SayKt.say(Wording.SECTION_OCCUPANTS), null, CollectionsKt.listOf(new String[]{"driverBelt", "passengerBelt", "seatOccupancyFrontLeft", "seatOccupancyFrontRight", "seatOccupancyRearLeft", "seatOccupancyRearMiddle", "seatOccupancyRearRight"}), false), new ReadingSection(SayKt.say(Wording.SECTION_CAR_TOTALS), SayKt.say(Wording.SECTION_CAR_TOTALS_NOTE), CollectionsKt.listOf(new String[]{"odometer", "lifetimeEnergyKwh"}), false), new ReadingSection(SayKt.say(Wording.SECTION_ON_REQUEST), SayKt.say(Wording.SECTION_ON_REQUEST_NOTE_VEHICLE), CollectionsKt.listOf(new String[]{"keyFobBattery", "lifetimeAvgKwhPer100"}), true)});
        VEHICLE = vehicle;
        // Collect the distinct parameter names of all on-request sections.
        List sections = CollectionsKt.plus((Collection) battery, (Iterable) vehicle);
        ArrayList onRequestSections = new ArrayList();
        Iterator sectionIterator = sections.iterator();
        while (true) {
            // Reset to null on every pass, so a section is kept only when its own getOnRequest is
            // true. This acts as an order-preserving filter.
            Object first = null;
            if (!sectionIterator.hasNext()) {
                break;
            }
            Object next = sectionIterator.next();
            if (((ReadingSection) next).getOnRequest()) {
                first = next;
            }
            if (first != null) {
                onRequestSections.add(next);
            }
        }
        // Flattens the kept sections' parameter names into one list, preserving section order and
        // then name order.
        ArrayList names = new ArrayList();
        Iterator onRequestIterator = onRequestSections.iterator();
        while (onRequestIterator.hasNext()) {
            ReadingSection section = (ReadingSection) onRequestIterator.next();
            CollectionsKt.addAll(names, section.getParameterNames());
        }
        // distinct keeps the first occurrence of each name. With the lists above, this yields soh,
        // insulationKohm, batteryChemistry, keyFobBattery, lifetimeAvgKwhPer100, five names with
        // nothing dropped.
        ON_REQUEST_NAMES = CollectionsKt.distinct(names);
    }

    /**
     * Private, so INSTANCE is the only instance; all data is static anyway.
     */
    private VehicleSections() {
    }

    public final List<ReadingSection> getBATTERY() {
        return BATTERY;
    }

    public final List<ReadingSection> getVEHICLE() {
        return VEHICLE;
    }

    public final List<String> getON_REQUEST_NAMES() {
        return ON_REQUEST_NAMES;
    }
}
