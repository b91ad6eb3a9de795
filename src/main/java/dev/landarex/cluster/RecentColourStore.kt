package dev.landarex.cluster

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.cluster.DashColours
import dev.landarex.core.cluster.RecentColours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Most-recently-used store of the user's own colours, kept in a small SharedPreferences so the list
 * survives an app restart. It starts empty: colours appear only once one is added. The MRU policy is
 * [RecentColours]; this is just its on-disk backing.
 */
class RecentColourStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    /**
     * Stored entries that fail normalisation are dropped on load, so one bad value shortens the
     * list instead of failing.
     */
    private val _colours = MutableStateFlow(
        prefs.getString(KEY, null)?.split(SEPARATOR)
            ?.mapNotNull { DashColours.normalise(it) } ?: emptyList(),
    )

    val colours: StateFlow<List<String>> = _colours.asStateFlow()

    /** Merge [used] into the list via [RecentColours.after] and persist the result. */
    fun add(used: List<String>) {
        val next = RecentColours.after(_colours.value, used)
        _colours.value = next
        // The flow updates first; apply() writes in the background, so a crash right afterwards
        // can lose this change.
        prefs.edit().putString(KEY, next.joinToString(SEPARATOR)).apply()
    }

    private companion object {
        const val FILE = "landarex.colours"
        const val KEY = "recent"
        const val SEPARATOR = ","
    }
}
