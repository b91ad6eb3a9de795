package dev.landarex.cluster

import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PageMemory

/**
 * The live panel read once, carrying everything that changes as the page runs.
 */
data class DashboardLive(
    val themeId: String,
    val look: DriveLook,
    val fps: Int,
    /** Millis since the latest reading, null when nothing has arrived. */
    val dataAgeMillis: Long?,
    val mapUp: Boolean,
    val mapFramesPerSecond: Int,
    /** How long speed and power took to read, null when not measured. */
    val fastReadMillis: Long?,
    /** True when fed by the debug build's stand-in car. */
    val fake: Boolean,
    /** What the page is drawing dashes for. */
    val dashes: List<String>,
    /** The process the page runs in. */
    val pagePid: Int,
    val surface: DashboardSurface = DashboardSurface.WITH_CAR_ROWS,
    val liveMode: DriveLook? = null,
    /** The page's own memory figures, null until the page reports. */
    val memory: PageMemory? = null,
    val setAside: Set<String> = emptySet(),
) {
    /** One self-describing line, generated from fields. */
    fun line(): String = buildString {
        // Fields always appear in this order, comma-separated; with 30 fps, no reading and the map
        // down it reads "..., 30 fps, data age none, map down, page in process ..." plus any
        // optional parts.
        append("template ").append(themeId).append(" in ").append(look.key)
        append(", ").append(fps).append(" fps")

        // A missing reading prints "none" rather than a number, so it cannot be taken for a fresh
        // 0 ms one.
        val age = dataAgeMillis?.let { "$it ms" } ?: "none"
        append(", data age ").append(age)

        val map = if (mapUp) "up ($mapFramesPerSecond frames/s)" else "down"
        append(", map ").append(map)

        // Left out entirely when not measured, rather than printed as empty.
        fastReadMillis?.let { append(", speed and power read in $it ms") }

        // An empty list adds nothing, so a line without this part means no dashes.
        if (dashes.isNotEmpty()) {
            append(", dashes for ").append(dashes.joinToString("/"))
        }
        append(", page in process ").append(pagePid)
        memory?.let { append(", ").append(it.describe()) }
        // Joined in the set's own iteration order.
        if (setAside.isNotEmpty()) append(", set aside: ").append(setAside.joinToString("/"))
        // So a stand-in screenshot is never mistaken for the car it isn't.
        if (fake) append(", fed by the debug build's stand-in car")
    }
}
