package dev.landarex.core.hud;

/**
 * The AutoNavi standard broadcast contract: the action, the extra keys and the values they carry.
 */
public final class AmapChannel {

    public static final String ACTION = "AUTONAVI_STANDARD_BROADCAST_SEND";

    /**
     * KEY_TYPE separates message kinds; only MESSAGE_KIND 10001 marks a guidance message.
     */
    public static final String KEY_TYPE = "KEY_TYPE";

    public static final String TYPE = "TYPE";

    /** {@link #KEY_TYPE} value of the guidance message. */
    public static final int MESSAGE_KIND = 10001;

    public static final String NEW_ICON = "NEW_ICON";

    /** Remaining distance to the next manoeuvre. */
    public static final String SEG_REMAIN_DIS = "SEG_REMAIN_DIS";

    /**
     * Each _AUTO key is a separate extra from its plain counterpart and is read under its own
     * name.
     */
    public static final String SEG_REMAIN_DIS_AUTO = "SEG_REMAIN_DIS_AUTO";

    /** Street name of the next manoeuvre. */
    public static final String NEXT_ROAD_NAME = "NEXT_ROAD_NAME";

    /** Roundabout exit number. */
    public static final String ROUNDABOUT_EXIT = "ROUNG_ABOUT_NUM";

    /** Remaining distance to the destination. */
    public static final String ROUTE_REMAIN_DIS = "ROUTE_REMAIN_DIS";

    public static final String ROUTE_REMAIN_DIS_AUTO = "ROUTE_REMAIN_DIS_AUTO";

    /** Remaining travel time. */
    public static final String ROUTE_REMAIN_TIME = "ROUTE_REMAIN_TIME";

    public static final String ROUTE_REMAIN_TIME_AUTO = "ROUTE_REMAIN_TIME_AUTO";

    /** Remaining travel time as text already formatted by the source. */
    public static final String ROUTE_REMAIN_TIME_STRING = "ROUTE_REMAIN_TIME_STRING";

    /** {@link #TYPE} value for guidance. */
    public static final int TYPE_GUIDING = 8;

    /** Value for an extra that is absent. */
    public static final int UNKNOWN = -1;

    /** {@link #TYPE} value for stopped. */
    public static final int TYPE_STOPPED = 9;

    public static final String IS_BYD_BAIDU_MAP = "IS_BYD_BAIDU_MAP";

    public static final String IS_BYD_MAP = "IS_BYD_MAP";

    /** Map foreground state: UNKNOWN(-1), GUIDING(0), STOPPED(1). */
    public static final String EXTRA_IS_FOREGROUND = "EXTRA_IS_FOREGROUND";

    public static final int FOREGROUND_GUIDING = 0;

    /**
     * FOREGROUND_STOPPED shares the value 1 with STATE_STOPPED, but the two belong to different
     * extras.
     */
    public static final int FOREGROUND_STOPPED = 1;

    /**
     * EXTRA_STATE and TYPE both use 8 for guidance, but stopped is 1 here and 9 under TYPE. Never
     * interpret a value under one key by the other key's set.
     */
    public static final String EXTRA_STATE = "EXTRA_STATE";

    /** {@link #EXTRA_STATE} value for guidance. */
    public static final int STATE_GUIDING = 8;

    /** {@link #EXTRA_STATE} value for stopped. */
    public static final int STATE_STOPPED = 1;

    /**
     * Holds constants only; the single instance has no state.
     */
    public static final AmapChannel INSTANCE = new AmapChannel();

    private AmapChannel() {}
}
