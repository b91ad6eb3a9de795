package dev.landarex.core.car;

/**
 * Markers a decoded reading can carry in place of a value.
 */
public final class Sentinel {
    private Sentinel() {}

    public static final Sentinel INSTANCE = new Sentinel();

    /**
     * Twenty low bits set, 1048575; a 20-bit field holding all ones is this not-initialised
     * marker.
     */
    public static final int NOT_INITIALISED_20BIT = 0x000FFFFF;

    /** Not-initialised marker in a float lane: the bit pattern of -1.0f. */
    public static final int FLOAT_NOT_INITIALISED = 0xBF800000;

    /** Link-error marker read from the wire. */
    public static final int FEATURE_LINK_ERROR = 0x0000FFFF;

    /** The service's rejection of a request carrying the wrong transaction code. */
    public static final int WRONG_TRANSACTION_CODE = -10013;

    /**
     * The service's rejection of the wrong direction - get where set was meant,
     * set where get was meant.
     */
    public static final int WRONG_DIRECTION = -10011;
}
