/*
 * Builds the ordered extras of a navigation broadcast: `guiding` turns a `GuidanceSnapshot` into a
 * live frame, and `stopped` returns a fixed end frame. Both start with the same header keys
 * (`KEY_TYPE`, `TYPE`, state, foreground, map flags) but give them different values. `guiding`
 * gets the icon from `AmapIcons`, text forms from `AmapText` and the cleaned road name from
 * `RoadLine`. No state is kept between calls.
 */
package dev.landarex.core.hud

/**
 * Builds the extras of the AMAP-style `KEY_TYPE` 10001 navigation broadcast.
 */
internal object AmapMessageBuilder {

    private const val TYPE_NAVIGATION = 10001
    /**
     * `TYPE_HUD_ICON` and `TYPE_STOP` both go in `TYPE`; the `STATE_*` values go in `EXTRA_STATE`.
     */
    private const val TYPE_HUD_ICON = 8
    private const val TYPE_STOP = 9
    private const val STATE_NAVING = 8
    private const val STATE_STOP = 1
    private const val FOREGROUND_NO = 0
    private const val FOREGROUND_YES = 1

    /**
     * An in-progress 10001/TYPE 8 guidance frame. The remaining time is written both as
     * `ROUTE_REMAIN_TIME_AUTO` and `ROUTE_REMAIN_TIME_STRING`. Missing numeric values are sent as `-1`;
     * the text forms of missing values are left out.
     */
    fun guiding(snapshot: GuidanceSnapshot): List<AmapExtra> = buildList {
        add(AmapExtra.IntExtra("KEY_TYPE", TYPE_NAVIGATION))
        add(AmapExtra.IntExtra("TYPE", TYPE_HUD_ICON))
        add(AmapExtra.IntExtra("EXTRA_STATE", STATE_NAVING))
        add(AmapExtra.IntExtra("EXTRA_IS_FOREGROUND", FOREGROUND_NO))
        add(AmapExtra.BoolExtra("IS_BYD_MAP", true))
        add(AmapExtra.BoolExtra("IS_BYD_BAIDU_MAP", false))
        add(AmapExtra.IntExtra("NEW_ICON", AmapIcons.forManoeuvre(snapshot.manoeuvre)))
        // The exit is only sent for a roundabout manoeuvre with a known exit, so an exit of 2 on a
        // plain turn adds nothing.
        snapshot.effectiveRoundaboutExit
            ?.takeIf { Manoeuvre.isRoundabout(snapshot.manoeuvre) }
            ?.let { add(AmapExtra.IntExtra("ROUNG_ABOUT_NUM", it.toInt())) }
        // `add` returns a non-null Boolean, so the `-1` fallback runs only when the distance is
        // null and never writes the key twice.
        snapshot.distanceMetres?.let { add(AmapExtra.IntExtra("SEG_REMAIN_DIS", it)) }
            ?: add(AmapExtra.IntExtra("SEG_REMAIN_DIS", -1))
        snapshot.distanceMetres?.let { add(AmapExtra.StringExtra("SEG_REMAIN_DIS_AUTO", AmapText.distance(it))) }
        // `orEmpty` keeps this key present even when sanitising yields null.
        add(AmapExtra.StringExtra("NEXT_ROAD_NAME", RoadLine.sanitise(snapshot.roadName).orEmpty()))
        snapshot.remainingMetres?.let { add(AmapExtra.IntExtra("ROUTE_REMAIN_DIS", it)) }
            ?: add(AmapExtra.IntExtra("ROUTE_REMAIN_DIS", -1))
        snapshot.remainingMetres?.let { add(AmapExtra.StringExtra("ROUTE_REMAIN_DIS_AUTO", AmapText.distance(it))) }
        // When `remainingSeconds` is null, only `ROUTE_REMAIN_TIME` -1 is sent.
        snapshot.remainingSeconds?.let {
            add(AmapExtra.IntExtra("ROUTE_REMAIN_TIME", it))
            val readable = AmapText.duration(it)
            add(AmapExtra.StringExtra("ROUTE_REMAIN_TIME_AUTO", readable))
            add(AmapExtra.StringExtra("ROUTE_REMAIN_TIME_STRING", readable))
        } ?: add(AmapExtra.IntExtra("ROUTE_REMAIN_TIME", -1))
    }

    /**
     * The 10001/TYPE 9 "navigation ended" frame, with every guidance value cleared.
     */
    fun stopped(): List<AmapExtra> = listOf(
        AmapExtra.IntExtra("KEY_TYPE", TYPE_NAVIGATION),
        AmapExtra.IntExtra("TYPE", TYPE_STOP),
        AmapExtra.IntExtra("EXTRA_STATE", STATE_STOP),
        AmapExtra.IntExtra("EXTRA_IS_FOREGROUND", FOREGROUND_YES),
        AmapExtra.BoolExtra("IS_BYD_MAP", true),
        AmapExtra.BoolExtra("IS_BYD_BAIDU_MAP", false),
        AmapExtra.IntExtra("NEW_ICON", -1),
        AmapExtra.IntExtra("SEG_REMAIN_DIS", -1),
        AmapExtra.StringExtra("NEXT_ROAD_NAME", ""),
        AmapExtra.IntExtra("ROUTE_REMAIN_DIS", -1),
        AmapExtra.IntExtra("ROUTE_REMAIN_TIME", -1),
    )
}
