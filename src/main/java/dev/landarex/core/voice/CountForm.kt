package dev.landarex.core.voice

/**
 * A noun's count form, chosen from the last one and two digits of the count: 11–14 take [MANY],
 * otherwise a last digit of 1 takes [ONE], 2–4 take [FEW] and the rest [MANY].
 */
enum class CountForm(val suffix: String) {
    ONE("1"), FEW("2"), MANY("5");

    companion object {
        fun of(count: Long): CountForm {
            // Sign is ignored, so -21 takes ONE like 21.
            val magnitude = kotlin.math.abs(count)
            val lastTwo = magnitude % 100
            val lastOne = magnitude % 10
            return when {
                // Checked first, so 11 and 112 take MANY despite ending in 1 and 2.
                lastTwo in 11..14 -> MANY
                lastOne == 1L -> ONE
                lastOne in 2..4 -> FEW
                else -> MANY
            }
        }
    }
}
