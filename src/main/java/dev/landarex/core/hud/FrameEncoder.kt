/*
 * Builds HUD frames as protobuf-style bytes. InnerWriter appends tagged fields to its own buffer
 * and rejects any field number that is not above the previous one. wrap then prefixes that buffer
 * with the outer field-1, length-delimited tag and a varint length. encodeGuidance calls
 * encodeInner up to three times, dropping optional fields each time, until the wrapped frame fits
 * in 65536 bytes. Each encode builds a fresh InnerWriter, because its buffer and last field number
 * cannot be reset.
 */
package dev.landarex.core.hud

import java.io.ByteArrayOutputStream

/**
 * Encodes the HUD FRAME payload.
 *
 * The outer message is field 1, wire type 2 (length-delimited): the
 * encoded inner frame.  Inner fields are emitted **in ascending number
 * order** (spec 04 s5.1).
 */
object FrameEncoder {

    /** The port's frame-kind value. */
    const val FRAME_KIND_GUIDANCE: Int = 2

    /** Render-class values. */
    const val RENDER_CLASS_NORMAL: Int = 1            // class 01
    const val RENDER_CLASS_WITH_SPEED_IMAGE: Int = 6  // class 06
    /**
     * As a varint, 255 takes two bytes: 0xFF 0x01.
     */
    const val RENDER_CLASS_CLEAR: Int = 0xFF          // "255"

    const val MODE_GUIDANCE: Int = 2
    const val MODE_CLEAR: Int = 1

    /** Outer message field + wire type (0x0A = field 1, type 2). */
    const val OUTER_FIELD: Int = 1
    private const val WIRE_VARINT = 0
    private const val WIRE_FIXED64 = 1
    private const val WIRE_LENGTH_DELIMITED = 2

    /**
     * A cleared frame: `{FRAME_KIND=frameKind, RENDER_CLASS=255, MODE=1}`.
     */
    fun encodeClear(frameKind: Int): ByteArray {
        // A new writer starts with lastField at 0, so the first field is accepted whatever its
        // number.
        val inner = InnerWriter()
        inner.varint(HudField.FRAME_KIND, frameKind)
        inner.varint(HudField.RENDER_CLASS, RENDER_CLASS_CLEAR)
        inner.varint(HudField.MODE, MODE_CLEAR)
        return wrap(inner.bytes())
    }

    /**
     * Encode the guidance frame from [frame] within the 64 KiB frame cap:
     * drop the speed-limit image first, then the road line as well, then
     * report the frame as too large.
     */
    fun encodeGuidance(
        frame: HudFrame,
    ): EncodeResult {
        // The 65536 limit is checked against the wrapped bytes, so the outer tag and length prefix
        // count toward it.
        encodeInner(frame, withSpeedLimitImage = true, withRoadLine = true)
            .let { if (it.size <= 65536) return EncodeResult.Encoded(it) }

        encodeInner(frame, withSpeedLimitImage = false, withRoadLine = true)
            .let {
                if (it.size <= 65536) {
                    return EncodeResult.Encoded(it, true)
                }
            }

        encodeInner(frame, withSpeedLimitImage = false, withRoadLine = false)
            .let {
                if (it.size <= 65536) {
                    return EncodeResult.Encoded(it, true, true)
                }
                // The reported size is that of the smallest attempt, with both the image and the
                // road line dropped.
                return EncodeResult.TooLarge(it.size)
            }
    }

    private fun encodeInner(
        frame: HudFrame,
        withSpeedLimitImage: Boolean,
        withRoadLine: Boolean,
    ): ByteArray {
        val speedLimitPng = if (withSpeedLimitImage) frame.speedLimitPng else null
        val inner = InnerWriter()

        // ascending field order (spec 04 s5.1)
        inner.varint(HudField.FRAME_KIND, FRAME_KIND_GUIDANCE)
        // Class 6 is chosen only when an image is actually written. If the frame has no
        // speed-limit image, the first attempt already uses class 1.
        inner.varint(HudField.RENDER_CLASS, if (speedLimitPng != null) RENDER_CLASS_WITH_SPEED_IMAGE else RENDER_CLASS_NORMAL)

        if (speedLimitPng != null) inner.bytes(HudField.SPEED_LIMIT_IMAGE, speedLimitPng)

        frame.glyphPng?.let { inner.bytes(HudField.MANOEUVRE_IMAGE, it) }

        // distances are never sent below 11 m
        frame.distanceMetres?.let { inner.varint(HudField.DISTANCE_METRES, maxOf(11, it)) }

        // When sanitise returns null, the road-line field is left out.
        if (withRoadLine) RoadLine.sanitise(frame.roadLine)?.let { inner.utf8(HudField.ROAD_LINE, it) }

        // A limit of zero or less is left out rather than sent. A negative value would otherwise
        // fail the writer's require.
        frame.speedLimitKmh?.takeIf { it > 0 }?.let { inner.varint(HudField.SPEED_LIMIT_NUMBER, it) }

        inner.varint(HudField.MODE, MODE_GUIDANCE)
        frame.arrivalText?.takeIf { it.isNotBlank() }?.let { inner.utf8(HudField.ARRIVAL_TIME, it) }
        // A negative arrow value makes varint throw IllegalArgumentException, which aborts the
        // encode.
        inner.varint(HudField.NATIVE_ARROW, frame.arrow)

        // Progress is clamped to 0..1, so 1.3 is written as 1.0.
        inner.double(HudField.ROUTE_PROGRESS, frame.progress.coerceIn(0.0, 1.0))

        return wrap(inner.bytes())
    }

    private fun wrap(inner: ByteArray): ByteArray {
        // The 8 extra bytes cover the one-byte outer tag plus a length varint, which is at most 5
        // bytes for an Int.
        val out = ByteArrayOutputStream(inner.size + 8)
        writeTag(out, OUTER_FIELD, WIRE_LENGTH_DELIMITED)
        writeVarint(out, inner.size.toLong())
        out.write(inner)
        return out.toByteArray()
    }

    class InnerWriter {
        private val out = ByteArrayOutputStream(512)

        /** Fields must arrive ascending (spec 04 s5.1). */
        private var lastField = 0

        fun varint(field: HudField, value: Int) {
            // A negative Int widened to Long would become a 10-byte varint, so it is rejected
            // here.
            require(value >= 0) { "${field.name} cannot carry a negative value" }
            tag(field, WIRE_VARINT)
            writeVarint(out, value.toLong())
        }

        fun double(field: HudField, value: Double) {
            tag(field, WIRE_FIXED64)
            val bits = value.toRawBits()
            // Bytes are written low first (little-endian). For example, 1.0 (0x3FF0000000000000)
            // becomes 00 00 00 00 00 00 F0 3F.
            for (i in 0 until 8) out.write(((bits ushr (8 * i)) and 0xFFL).toInt())
        }

        fun utf8(field: HudField, value: String) {
            bytes(field, value.toByteArray(Charsets.UTF_8))
        }

        fun bytes(field: HudField, value: ByteArray) {
            tag(field, WIRE_LENGTH_DELIMITED)
            writeVarint(out, value.size.toLong())
            out.write(value)
        }

        fun bytes(): ByteArray = out.toByteArray()

        private fun tag(field: HudField, wireType: Int) {
            // The check is strictly greater, so a field number repeated twice is rejected as well.
            require(field.number > lastField) {
                "frame fields must be emitted in ascending order (spec 04 s5.1): " +
                    "${field.name} (${field.number}) came after field $lastField"
            }
            lastField = field.number
            writeTag(out, field.number, wireType)
        }
    }

    // --- base-128 varint ---------------------------------------------------

    private fun writeTag(out: ByteArrayOutputStream, field: Int, wireType: Int) {
        // The tag is the field number shifted left 3 with the wire type in the low bits. Field 1
        // with type 2 gives 0x0A.
        writeVarint(out, (field.toLong() shl 3) or wireType.toLong())
    }

    private fun writeVarint(out: ByteArrayOutputStream, value: Long) {
        var v = value
        // Seven bits are written per byte, with the high bit set while more bits remain. For
        // example, 300 is written as 0xAC 0x02. Using ushr makes a negative value end after 10
        // bytes.
        while (v and 0x7FL.inv() != 0L) {
            out.write(((v and 0x7FL) or 0x80L).toInt())
            v = v ushr 7
        }
        out.write(v.toInt())
    }
}
