package dev.landarex.ui

import androidx.lifecycle.ViewModel
import dev.landarex.assistant.DriverMemory
import dev.landarex.assistant.ProfileSetupController
import dev.landarex.core.ai.ProfileField

/**
 * The settings screen's half of the driver's memory: the master switch, the lines the
 * card is built from, and the profile setup questions.
 *
 * It works on the [DriverMemory] holder's own book, not a second copy of it.
 */
public class DriverMemoryViewModel(
    private val memory: DriverMemory,
    private val setup: ProfileSetupController,
) : ViewModel() {
    /** The book — the off switch and every line written down. */
    public val state = memory.book.state

    /** What the screen is being asked. */
    public val questions = setup.ui

    /**
     * This call and those down to forget act on memory.book itself, so state, read from that same
     * book, shows each change.
     */
    public fun setOn(on: Boolean): Unit = memory.book.setOn(on)

    /** Forget one line; [index] is its place in the book's lines. */
    public fun deleteLine(index: Int): Unit = memory.book.deleteLine(index)

    /** Forget the whole card. */
    public fun deleteAll(): Unit = memory.book.deleteAll()

    /**
     * Keep an answer for [field].
     *
     * @return whether the book kept it.
     */
    public fun keep(field: ProfileField, raw: String): Boolean = memory.book.keep(field, raw) != null

    /** Forget what is kept for [field]. */
    public fun forget(field: ProfileField): Unit = memory.book.forget(field)

    /**
     * These only pass through to the setup controller; questions shows where its questions stand.
     */
    public fun yes(): Unit = setup.yes()
    public fun no(): Unit = setup.no()
    public fun typed(raw: String): Unit = setup.typed(raw)
    public fun skip(): Unit = setup.skip()

    public fun screen(on: Boolean): Unit = setup.screen(on)
}
