package dev.landarex.core.tariff;

/**
 * App-wide regional default values for tariffs.
 */
public final class RegionalDefaults {
    public static final RegionalDefaults INSTANCE = new RegionalDefaults();

    private RegionalDefaults() {}

    // Armenian dram (֏).
    public static final String CURRENCY = "AMD";

    // Flat-rate prices per kWh: AC charging and DC fast charging.
    public static final double FLAT_AC_PRICE_PER_KWH  = 50.0;
    /**
     * Both prices are in CURRENCY per kWh. DC is twice the AC rate.
     */
    public static final double FLAT_DC_PRICE_PER_KWH = 100.0;
}
