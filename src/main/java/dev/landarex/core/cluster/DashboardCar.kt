package dev.landarex.core.cluster

// --- Lights & doors -----------------------------------------------------------

/**
 * Car-side state for the dashboard: **lights and door/hood/tailgate open**.
 *
 * Every field is nullable; `null` means "not reported" and is emitted as JSON
 * `null` by [toJson].
 */
public data class DashboardCar(
    val lowBeam: Boolean? = null,
    val highBeam: Boolean? = null,
    val side: Boolean? = null,
    val drl: Boolean? = null,
    val brake: Boolean? = null,
    val reverse: Boolean? = null,
    val rearFog: Boolean? = null,
    val turn: String? = null,
    val doorFrontLeft: Boolean? = null,
    val doorFrontRight: Boolean? = null,
    val doorRearLeft: Boolean? = null,
    val doorRearRight: Boolean? = null,
    val tailgate: Boolean? = null,
    val hood: Boolean? = null,
) {
    private fun StringBuilder.flag(key: String, v: Boolean?) {
        // A null value is written as the bare JSON literal null, not as a quoted string.
        append('"').append(key).append("\":").append(v?.toString() ?: "null")
    }

    /** Serialises the state as a JSON object, with the four door flags nested under `doors`. */
    public fun toJson(): String = buildString {
        append('{')
        flag("lowBeam", lowBeam); append(',')
        flag("highBeam", highBeam); append(',')
        flag("side", side); append(',')
        flag("drl", drl); append(',')
        flag("brake", brake); append(',')
        flag("reverse", reverse); append(',')
        flag("rearFog", rearFog); append(',')
        // Turn is the only string field, so it goes through JsonText.quote. Every other field is a
        // bare boolean or null.
        append("\"turn\":").append(turn?.let(JsonText::quote) ?: "null"); append(',')
        // The four door flags sit in a nested doors object under the short keys fl, fr, rl and rr,
        // not the field names.
        append("\"doors\":{")
        flag("fl", doorFrontLeft); append(',')
        flag("fr", doorFrontRight); append(',')
        flag("rl", doorRearLeft); append(',')
        flag("rr", doorRearRight)
        append("},")
        flag("tailgate", tailgate); append(',')
        flag("hood", hood)
        append('}')
    }

    public companion object {
        /**
         * The car-param keys [decode] reads; [decode] returns `null` when none of them is present.
         */
        public val PARAMS: List<String> = listOf(
            "lowBeam", "highBeam", "sideLights", "drl", "turnSignalMask", "brakePct",
            "doorFrontLeft", "doorFrontRight", "doorRearLeft", "doorRearRight",
            "tailgatePosition", "hood",
        )

        /**
         * The value is truncated toward zero before matching. So 1.7 becomes 1 (true), and 0.5 or
         * -0.9 become 0 (false). NaN and infinities give null.
         */
        private fun Map<String, Double>.on(key: String): Boolean? =
            when (this[key]?.takeIf { it.isFinite() }?.toInt()) {
                1 -> true
                0 -> false
                else -> null // absent, non-finite or any other value
            }

        /** Alias of [on] for doors and hood: `1` = open, `0` = closed. */
        private fun Map<String, Double>.open(key: String): Boolean? = on(key)

        private fun Map<String, Double>.raw(key: String): Int? =
            this[key]?.takeIf { it.isFinite() }?.toInt()

        /**
         * The lights+doors value map → [DashboardCar], or `null` when no key of [PARAMS]
         * is present. Fields whose key is missing or holds an unknown value stay `null`.
         *
         * [gear] is the optional current gear; `"R"` marks reversing.
         */
        public fun decode(values: Map<String, Double>, gear: String?): DashboardCar? {
            // A single present key is enough to build a result. For example, only hood = 5.0
            // yields an object whose fields are all null, not a null result.
            if (PARAMS.none { it in values }) return null

            // Reverse depends only on gear, so it is null whenever gear is null, even if values is
            // populated.
            return DashboardCar(
                // `1` = on, `0` = off.
                lowBeam = values.on("lowBeam"),
                highBeam = values.on("highBeam"),
                side = values.on("sideLights"),
                // `1` = on, `2` = off.
                drl = when (values.raw("drl")) {
                    1 -> true
                    2 -> false
                    else -> null
                },
                // `>0` = brake pressed.
                brake = values.raw("brakePct")?.let { it > 0 },
                // Reversing when the gear is `R`; unknown without a gear.
                reverse = gear?.let { it == "R" },
                rearFog = null,
                // `2` = left, `4` = right, `6` = hazards; anything else = no signal.
                turn = when (values.raw("turnSignalMask")) {
                    2 -> "left"; 4 -> "right"; 6 -> "hazard"; else -> null
                },
                doorFrontLeft = values.open("doorFrontLeft"),
                doorFrontRight = values.open("doorFrontRight"),
                doorRearLeft = values.open("doorRearLeft"),
                doorRearRight = values.open("doorRearRight"),
                // `2` = closed; any other reported value = open.
                tailgate = values.raw("tailgatePosition")?.let { it != 2 },
                hood = values.open("hood"),
            )
        }
    }
}
