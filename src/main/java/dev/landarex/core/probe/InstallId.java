package dev.landarex.core.probe;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

/**
 * The anonymous install identifier sent with each heartbeat.
 */
public final class InstallId {
    public static final InstallId INSTANCE = new InstallId();

    /**
     * Accepts the 8-4-4-4-12 hex form in either letter case; the anchors reject any surrounding
     * text or whitespace.
     */
    private static final Regex UUID_SHAPE = new Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    // Field names that must never appear in anything sent alongside the identifier.
    private static final List<String> FORBIDDEN_FIELD_NAMES = CollectionsKt.listOf(new String[]{"vin", "imei", "imsi", "iccid", "meid", "serial", "androidid", "android_id", "macaddress", "mac", "latitude", "longitude", "location", "gps", "account", "email", "phonenumber", "msisdn", "subscriber", "advertisingid", "gaid", "token", "authorization", "bearer", "apikey", "secret", "password"});

    private InstallId() {
    }

    /**
     * Entries are all lowercase, and some appear both with and without an underscore, such as
     * androidid and android_id.
     */
    public final List<String> getFORBIDDEN_FIELD_NAMES() {
        return FORBIDDEN_FIELD_NAMES;
    }

    /** True only for a non-null value in the UUID shape. */
    public static boolean isAcceptable(String candidate) {
        // Null is checked first because the regex match takes a non-null input.
        return candidate != null && UUID_SHAPE.matches(candidate);
    }
}
