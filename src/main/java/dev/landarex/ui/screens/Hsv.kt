package dev.landarex.ui.screens

/** A colour as hue, saturation and brightness. */
internal data class Hsv(val hue: Float, val saturation: Float, val brightness: Float)
