package dev.landarex.ui;

public final class MainViewModelKt {

    /**
     * Whether the car is moving: a known speed decides, otherwise the given flag does.
     */
    public static final boolean carMoving(Double speedKmh, boolean moving) {
        // A known speed overrides the flag: 0.0 or a negative speed counts as stopped even when
        // moving is true; null falls back to the flag.
        return speedKmh != null ? speedKmh.doubleValue() > 0.0 : moving;
    }
}
