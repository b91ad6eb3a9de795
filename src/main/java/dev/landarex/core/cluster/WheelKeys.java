/*
 * Classifies steering wheel key codes. REFUSED maps codes that may not be used to the wording that
 * explains why, and isRefused and refusalReason both read it. DISPLAY_NAMES maps known codes to
 * names, which describe uses before falling back to a numbered label.
 */
package dev.landarex.core.cluster;

import dev.landarex.core.text.Say;
import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class WheelKeys {
    public static final int KEYCODE_VOLUME_UP = 24;
    public static final int KEYCODE_VOLUME_DOWN = 25;
    public static final int KEYCODE_VOLUME_MUTE = 164;
    public static final int KEYCODE_POWER = 26;
    public static final int KEYCODE_BACK = 4;
    public static final int KEYCODE_HOME = 3;
    public static final int KEYCODE_MENU = 82;
    public static final int KEYCODE_CALL = 5;
    public static final int KEYCODE_ENDCALL = 6;
    /**
     * 0x135 is 309 and 0x136 below is 310; REFUSED and DISPLAY_NAMES use these decimal values as
     * literals rather than the constants.
     */
    public static final int CODE_CLUSTER_CAROUSEL = 0x135;
    /**
     * 0x15F is 351, which DISPLAY_NAMES labels WHEEL_KEY_RIGHT_STAR_SHORT.
     */
    public static final int DEFAULT_TRIGGER = 0x15F;

    public static final int CODE_SURROUND_VIEW = 0x136;

    public static final WheelKeys INSTANCE = new WheelKeys();
    /**
     * The three volume codes 24, 25 and 164 share WHEEL_REFUSE_VOLUME, and every other refused
     * code has its own reason.
     */
    private static final Map<Integer, Wording> REFUSED = MapsKt.mapOf(new Pair<>(24, Wording.WHEEL_REFUSE_VOLUME), new Pair<>(25, Wording.WHEEL_REFUSE_VOLUME), new Pair<>(164, Wording.WHEEL_REFUSE_VOLUME), new Pair<>(26, Wording.WHEEL_REFUSE_POWER), new Pair<>(4, Wording.WHEEL_REFUSE_BACK), new Pair<>(3, Wording.WHEEL_REFUSE_HOME), new Pair<>(82, Wording.WHEEL_REFUSE_MENU), new Pair<>(5, Wording.WHEEL_REFUSE_CALL), new Pair<>(6, Wording.WHEEL_REFUSE_ENDCALL), new Pair<>(310, Wording.WHEEL_REFUSE_SURROUND_VIEW), new Pair<>(309, Wording.WHEEL_REFUSE_CLUSTER_CAROUSEL));
    /**
     * 321 and 383 both map to WHEEL_KEY_AUXILIARY. 309 and 310 appear here as well as in REFUSED,
     * so describe still names them.
     */
    private static final Map<Integer, Wording> DISPLAY_NAMES = MapsKt.mapOf(new Pair<>(305, Wording.WHEEL_KEY_LEFT_STAR), new Pair<>(309, Wording.WHEEL_KEY_CLUSTER_CAROUSEL), new Pair<>(310, Wording.WHEEL_KEY_SURROUND_VIEW), new Pair<>(320, Wording.WHEEL_KEY_VOICE), new Pair<>(321, Wording.WHEEL_KEY_AUXILIARY), new Pair<>(351, Wording.WHEEL_KEY_RIGHT_STAR_SHORT), new Pair<>(352, Wording.WHEEL_KEY_RIGHT_STAR_LONG), new Pair<>(353, Wording.WHEEL_KEY_VOLUME_KNOB), new Pair<>(383, Wording.WHEEL_KEY_AUXILIARY));
    private static final Wording LONG_PRESS_CAVEAT = Wording.WHEEL_LONG_PRESS_CAVEAT;

    private WheelKeys() {}

    public final Map<Integer, Wording> getREFUSED() {
        return REFUSED;
    }

    public final boolean isRefused(int keyCode) {
        return REFUSED.containsKey(keyCode);
    }

    /**
     * Returns null for a code absent from REFUSED, in step with isRefused returning false.
     */
    public final Wording refusalReason(int keyCode) {
        return REFUSED.get(keyCode);
    }

    public final Map<Integer, Wording> getDISPLAY_NAMES() {
        return DISPLAY_NAMES;
    }

    /**
     * A named code gives WHEEL_KEY_NAMED with its name and the code as verbatim text, e.g. 353
     * with the volume knob name. Any other code, e.g. 999, gives WHEEL_KEY_NUMBERED with only its
     * number.
     */
    public final Say describe(int keyCode) {
        Wording name = DISPLAY_NAMES.get(keyCode);
        if (name != null) {
            return SayKt.say(Wording.WHEEL_KEY_NAMED, SayKt.say(name), SayKt.verbatim(String.valueOf(keyCode)));
        }
        return SayKt.say(Wording.WHEEL_KEY_NUMBERED, SayKt.verbatim(String.valueOf(keyCode)));
    }

    public final Wording getLONG_PRESS_CAVEAT() {
        return LONG_PRESS_CAVEAT;
    }
}
