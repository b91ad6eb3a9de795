package dev.landarex.core.cluster

import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Counts the owners holding the instrument panel in this process. [acquire] reports whether the
 * first owner arrived, [release] whether the last one left. Owners may register a listener that is
 * told when another owner announces that it recreated its window.
 */
class PanelOwnership {

    private val lock = Any()

    /**
     * A set, so acquiring the same owner twice counts once and a single release removes it.
     */
    private val owners = mutableSetOf<String>()

    /** Window-recreated listeners by owner; an owner's listener goes when it releases. */
    private val listeners = LinkedHashMap<String, (owner: String) -> Unit>()

    /**
     * Adds [owner], optionally with a listener for window recreations announced by other owners.
     * Returns whether the panel was not held before.
     */
    fun acquire(owner: String, onWindowRecreated: ((String) -> Unit)? = null): Boolean = synchronized(lock) {
        val wasEmpty = owners.isEmpty()

        owners += owner

        // Passing no listener keeps any listener the owner registered earlier; a new one replaces
        // it.
        if (onWindowRecreated != null) listeners[owner] = onWindowRecreated

        wasEmpty
    }

    /** Tells every other owner's listener that [by] recreated its window. */
    fun announceWindowRecreated(by: String) {
        // Listeners run outside the lock.
        val notify = synchronized(lock) { listeners.filterKeys { it != by }.values.toList() }

        // Listeners were copied under the lock and run without it, so one released meanwhile can
        // still be called this time.
        notify.forEach { it(by) }
    }

    /** Removes [owner] and its listener; returns whether no owner is left. */
    fun release(owner: String): Boolean = synchronized(lock) {
        owners -= owner

        // Dropping the listener here stops a released owner from hearing later announcements.
        listeners -= owner

        owners.isEmpty()
    }

    /**
     * Returns a copy, so callers can iterate it while owners change.
     */
    fun currentOwners(): Set<String> = synchronized(lock) { LinkedHashSet(owners) }

    /**
     * Whether the frame guard has to stand: as long as any owner holds the panel.
     */
    fun frameGuardWanted(): Boolean = isHeld()

    /** Whether any owner holds the panel. */
    fun isHeld(): Boolean = synchronized(lock) { owners.isNotEmpty() }

    companion object {
        /**
         * Owner name of the map projection.
         */
        const val OWNER_PROJECTION = "projection"
    }
}
