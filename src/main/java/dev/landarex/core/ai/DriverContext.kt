package dev.landarex.core.ai

/** Driving context: a short [about] text plus the remembered [memory] lines. */
data class DriverContext(val about: String, val memory: List<String>)
