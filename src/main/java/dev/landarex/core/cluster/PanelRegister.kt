package dev.landarex.core.cluster

import kotlin.ranges.IntRange

/**
 * One of the cluster's registers: its field ID, whether it may be written, what it controls, where
 * its effective value is read back from, and which values may be written to it.
 *
 * @property fid  the device's JNI field ID for the register.
 * @property writable  `false` means the register is only ever read, never written.
 * @property readBackFid  where to read the effective value; differs from [fid] for a write-only
 * register such as [NAVI_TYPE_SET], whose effective value is read back from [NAVI_TYPE].
 * @property writableValues  the values that may be written, or `null` when unconstrained.
 */
enum class PanelRegister(
    val fid: Int,
    val writable: Boolean,
    val what: String,
    val readBackFid: Int = fid,
    val writableValues: IntRange? = null,
) {
    /** The centre-zone presentation (which frame is drawn). Writable. */
    CENTRE_ZONE(fid = 0x40C0_C010, writable = true, what = "centre zone (which frame is drawn)"),

    /** The left card (tyre pressure / car graphic). Writable. */
    LEFT_ZONE(fid = 0x40C0_C013, writable = true, what = "left card (tyre pressure / car graphic)"),

    /** The cluster's side-card menu status. Read-only. */
    MENU_STATUS(fid = 0x28C0_2019, writable = false, what = "side-card menu status"),

    /** The cluster's side-card menu setting. Writable. */
    MENU_SETTING(fid = 0x4EF5_3010, writable = true, what = "side-card menu setting"),

    /** BYD's cluster map setting in effect. Read-only: `1` closed … `4` full. */
    NAVI_TYPE(fid = 0x40C0_3032, writable = false, what = "BYD's cluster map setting in effect"),

    /**
     * BYD's cluster map setting. Write-only: the effective map setting is read from [NAVI_TYPE].
     */
    NAVI_TYPE_SET(
        fid = 0x4C10_A018,
        writable = true,
        what = "BYD's cluster map setting",
        readBackFid = NAVI_TYPE.fid,
        writableValues = 1..7,
    );

    /** True when the register's effective value is read from a different one ([NAVI_TYPE_SET]). */
    val readsBackFromStatus: Boolean get() = readBackFid != fid

    companion object {
        /** `LEFT_ZONE` value once the left card is cleared. */
        const val LEFT_ZONE_CLEARED = 1

        /** `MENU_SETTING` value that hides both side cards. */
        const val MENU_HIDE_BOTH_CARDS = 2

        // MENU_STATUS values: 1 = cards shown, 2 = cards hidden.
        const val MENU_STATUS_CARDS_HIDDEN = 2
        const val MENU_STATUS_CARDS_SHOWN = 1

        // NAVI_TYPE values: 1 closed · 2 simple · 4 full.
        const val NAVI_TYPE_CLOSED = 1
        const val NAVI_TYPE_SIMPLE = 2
        const val NAVI_TYPE_FULL = 4

        /** The `NAVI_TYPE_SET` values that may be restored. */
        val NAVI_TYPE_RESTORABLE = 2..7

        /** The cluster JNI device the registers are opened under. */
        const val INSTRUMENT_DEVICE = 1007

        /** The `CENTRE_ZONE` value that draws the map. */
        const val CENTRE_ZONE_MAP = 2

        /** The poll interval while waiting for a read-back value. */
        const val READ_BACK_POLL_MS = 500L
    }
}
