/*
 * Fixed timing and size limits for the HUD. Names ending in _MS are milliseconds, _M and _METRES
 * are metres, and the rest are character or byte counts.
 */
package dev.landarex.core.hud;

/**
 * Timing and size bounds for the HUD.
 */
public final class HudTuning {

    public static final int ENRICH_ROAD_LINE_ABOVE_METRES = 3000;

    public static final long NOTIFICATION_REMOVAL_GRACE_MS = 15000L;

    public static final long SILENCE_MS = 90000L;

    public static final int MIN_DISTANCE_M = 11;

    public static final long NO_GUIDANCE_STREAK_MS = 10000L;

    /**
     * A 300 ms period allows at most about 3.3 pushes per second.
     */
    public static final long PUSH_PERIOD_MS = 300L;

    public static final int ROAD_LINE_MAX_CHARS = 200;

    public static final long SPEED_LIMIT_EXPIRY_MS = 30000L;

    public static final long PRECEDENCE_MS = 10000L;

    public static final long HAZARD_EXPIRY_MS = 30000L;

    public static final long MANOEUVRE_EXPIRY_MS = 30000L;

    public static final long SCREEN_READ_DEBOUNCE_MS = 250L;

    public static final long LAYOUT_INFLATE_TIMEOUT_MS = 2000L;

    /**
     * Frames are capped at 64 KiB (65536 bytes).
     */
    public static final int FRAME_MAX_BYTES = 65536;

    public static final HudTuning INSTANCE = new HudTuning();

    private HudTuning() {}
}
