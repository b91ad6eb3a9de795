/*
 * Holds the parsed arguments of a tool call as one data class per argument shape, sealed so that a
 * when over ToolArgs can be checked for exhaustiveness without an else branch.
 */
package dev.landarex.core.ai

/** Arguments of one tool call. */
sealed interface ToolArgs {
    data class Wiki(val query: String) : ToolArgs
    data class Weather(val place: String?, val time: WeatherWhen) : ToolArgs
    data class Arithmetic(val a: Double, val op: CalcOp, val b: Double) : ToolArgs
    data class Convert(val value: Double, val from: CalcUnit, val to: CalcUnit) : ToolArgs
    data class Clock(val what: ClockWhat) : ToolArgs
    data class Distance(val place: String) : ToolArgs
    data class CarState(val what: String) : ToolArgs
}
