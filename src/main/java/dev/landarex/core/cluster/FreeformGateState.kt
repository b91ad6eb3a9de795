package dev.landarex.core.cluster

import dev.landarex.core.helper.SettingValue

/**
 * The value the freeform gate should hold, derived from who wants it armed,
 * what the node held at the factory and whether we have written it ourselves.
 */
data class FreeformGateState(
    /**
     * What the node held before we first wrote it. Captured once
     * (see [capturingFactory]).
     */
    val factoryValue: SettingValue? = null,
    /** Who wants to render. Empty is the voice that returns the gate. */
    val consumers: Set<String> = emptySet(),
    /** The last value written to the node; null if we never wrote it. */
    val lastWrittenValue: SettingValue? = null,
) {
    /** Whether the last write armed the gate. */
    val isArmed: Boolean get() = lastWrittenValue == FreeformGate.ARMED

    /** Have we ever held the node ourselves. */
    val hasTouchedTheCar: Boolean get() = lastWrittenValue != null

    /**
     * The value the node should hold: armed while anyone wants to render,
     * otherwise the factory value (or [FreeformGate.OFF_WHEN_FACTORY_UNKNOWN])
     * once we have written it, and nothing if we never touched it.
     */
    fun desiredValue(): SettingValue? = when {
        // Any consumer arms the gate, even before the first write and whatever the factory value
        // is.
        consumers.isNotEmpty() -> FreeformGate.ARMED
        // A captured factory value alone does not cause a write; the node stays untouched until we
        // arm it.
        !hasTouchedTheCar -> null
        else -> factoryValue ?: FreeformGate.OFF_WHEN_FACTORY_UNKNOWN
    }

    /** [desiredValue], or nothing if [current] already holds it. */
    fun writeOwed(current: SettingValue?): SettingValue? {
        val value = desiredValue() ?: return null
        // A null current never matches, so the value is still owed.
        return if (value == current) null else value
    }

    /** Note [value] as written. */
    fun afterWrite(value: SettingValue): FreeformGateState = copy(lastWrittenValue = value)

    /**
     * Note what the node held, only once and only before we have written to it.
     */
    fun capturingFactory(current: SettingValue?): FreeformGateState =
        if (factoryValue != null || hasTouchedTheCar || current == null) this else copy(factoryValue = current)

    /**
     * Consumers is a set, so adding a name twice needs only one withoutConsumer to remove it.
     */
    fun withConsumer(name: String): FreeformGateState = copy(consumers = consumers + name)

    fun withoutConsumer(name: String): FreeformGateState = copy(consumers = consumers - name)
}
