/*
 * Declares an IOException subtype that carries only a message string.
 */
package dev.landarex.trips

import java.io.IOException

class CurveBufferIoException(message: String) : IOException(message)
