package dev.landarex.ui.screens

private data class CurveSeries(
    val points: List<Pair<Number, Double>>,
    val bridged: List<Boolean>,
) {
    // Au moins deux points, dont le premier et le dernier diffèrent sur la première composante.
    val drawable: Boolean get() = points.size >= 2 && points.first().first.toDouble() != points.last().first.toDouble()
}
