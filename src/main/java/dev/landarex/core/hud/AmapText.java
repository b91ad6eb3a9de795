package dev.landarex.core.hud;

import java.util.Arrays;
import java.util.Locale;

/** Text formatting for distances and durations. */
public final class AmapText {

    public static final AmapText INSTANCE = new AmapText();

    private AmapText() {}

    public static String distance(int metres) {
        // Locale.ROOT keeps the decimal point a dot on every device locale. For example, 999 gives
        // "999 m" and 1500 gives "1.5 km".
        return metres < 1000
                ? metres + " m"
                : String.format(Locale.ROOT, "%.1f km", Arrays.copyOf(new Object[]{metres / 1000.0}, 1));
    }

    /**
     * Formats seconds as "Xh Ym", or as "N min" (at least 1) under an hour.
     */
    public static String duration(int seconds) {
        // Negative input counts as zero. For example, 3725 gives "1h 2m", 7200 gives "2h 0m", and
        // both 59 and -10 give "1 min".
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = total % 3600 / 60;
        return hours > 0
                ? hours + "h " + minutes + "m"
                : Math.max(1, minutes) + " min";
    }
}
