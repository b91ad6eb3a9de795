/*
 * Holds fixed texts for the user on a singleton whose private constructor allows no other
 * instance. INSTRUCTION writes the settings path out again inside its own wording rather than
 * building it from SETTINGS_PATH.
 */
package dev.landarex.core.probe;

/**
 * The "Disable background apps" settings entry and the texts that explain it.
 */
public final class BackgroundKiller {
    public static final String ANDROID_EXEMPTION_CAVEAT = "Android's own battery exemption is a different thing and does not affect the car's list. Granting it is still worth doing, but on its own it will not stop this unit killing the probe.";
    /**
     * Editing SETTINGS_PATH does not change this text, so the two paths have to be edited together
     * to stay the same.
     */
    public static final String INSTRUCTION = "Go to DiLink Settings > General > Disable background apps > DriveLab Probe and switch it OFF. OFF means the app is ALLOWED to keep running -- the switch disables the app, not the killing -- which is the opposite of what it sounds like and is where this usually goes wrong.";
    public static final String SETTINGS_PATH = "DiLink Settings > General > Disable background apps > DriveLab Probe";
    public static final BackgroundKiller INSTANCE = new BackgroundKiller();

    private BackgroundKiller() {}
}
