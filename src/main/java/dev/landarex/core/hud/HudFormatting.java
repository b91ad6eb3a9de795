package dev.landarex.core.hud;

/** Value formatting for the HUD. */
public interface HudFormatting {
    /**
     * epochMillis counts milliseconds since the Unix epoch.
     */
    String clockTime(long epochMillis);

    String distance(int metres);

    String duration(int seconds);
}
