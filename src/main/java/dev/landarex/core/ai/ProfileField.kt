package dev.landarex.core.ai

/**
 * One fact about the driver, and the car question that asks for it.
 */
enum class ProfileField(val wire: String) {
    /**
     * Wire names are the keys in the ruleset JSON. Only NAME through CHILDREN are asked by
     * ProfileSetup.
     */
    NAME("name"),
    AGE("age"),
    /** `single` or `married`; SPOUSE is only asked when married. */
    MARITAL("marital"),
    SPOUSE("spouse"),
    CHILDREN("children"),
    TEMPERATURE("temperature"),
    FAN("fan"),
    HOME("home"),
    WORK("work"),
    ;

    companion object {
        fun ofWire(wire: String): ProfileField? = entries.firstOrNull { it.wire == wire }
    }
}
