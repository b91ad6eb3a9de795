/*
 * Keeps CurvePoint values in one append-only file of fixed-size records, each a marker int, a
 * 40-byte payload and a CRC32 of that payload. append encodes and syncs one record at the end.
 * read decodes records in order and stops at the first short or invalid one.
 * truncateToLastGoodRecord cuts the file back to its last valid record. Every method that touches
 * the file, except span (which goes through read), runs under one lock object.
 */
package dev.landarex.trips

import android.util.Log
import dev.landarex.core.charging.CurveBuffer
import dev.landarex.core.charging.CurvePoint
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.zip.CRC32

class CurveBufferFile(val file: File) {

    /**
     * Serialises appends, reads, truncation and deletion within this instance; a second instance
     * on the same file has its own lock.
     */
    private val lock = Any()

    fun append(point: CurvePoint) {
        synchronized(lock) {
            try {
                file.parentFile?.mkdirs()
                // Append mode places each new record after the existing ones.
                FileOutputStream(file, true).use { out ->
                    val payload = encode(point)
                    val crc = CRC32().apply { update(payload) }
                    DataOutputStream(out).apply {
                        writeInt(MAGIC)
                        write(payload)
                        writeInt(crc.value.toInt())
                        flush()
                    }
                    // Forces the bytes to storage before the stream closes; any failure in this
                    // block is logged below and not rethrown.
                    out.fd.sync()
                }
            } catch (error: Throwable) {
                Log.w(TAG, "could not append to ${file.name}", error)
            }
        }
    }

    fun read(): List<CurvePoint> {
        synchronized(lock) {
            if (!file.exists()) return emptyList()
            val points = mutableListOf<CurvePoint>()
            try {
                DataInputStream(BufferedInputStream(FileInputStream(file), 8192)).use { input ->
                    while (true) {
                        val record = ByteArray(RECORD_BYTES)
                        val got = readUpTo(input, record)
                        // A short tail (under 48 bytes) ends the loop, and so does the first
                        // record whose marker or CRC does not match; points after it are not
                        // returned.
                        if (got < RECORD_BYTES) break
                        decode(record)?.let { points.add(it) } ?: break
                    }
                }
            } catch (error: Throwable) {
                Log.w(TAG, "could not read ${file.name}", error)
            }
            return points
        }
    }

    fun span(): CurveBuffer? {
        val points = read()
        if (points.isEmpty()) return null
        // Start and end come from the first and last points in file order, not from the smallest
        // and largest times.
        return CurveBuffer(file.name, points.first().atMillis, points.last().atMillis)
    }

    fun truncateToLastGoodRecord(): Long {
        synchronized(lock) {
            if (!file.exists()) return 0L
            val length = file.length()
            // Rounds down to whole records, e.g. a 130-byte file gives 96, dropping a 34-byte
            // partial tail.
            var goodLength = length / RECORD_BYTES * RECORD_BYTES
            try {
                RandomAccessFile(file, "rw").use { raf ->
                    while (goodLength >= RECORD_BYTES) {
                        raf.seek(goodLength - RECORD_BYTES)
                        val record = ByteArray(RECORD_BYTES)
                        raf.readFully(record)
                        if (decode(record) != null) break
                        goodLength -= RECORD_BYTES
                    }
                    if (goodLength != length) raf.setLength(goodLength)
                }
            } catch (error: Throwable) {
                Log.w(TAG, "could not fence ${file.name}", error)
            }
            // The result is the number of bytes cut, 0 when the file is missing or already ends on
            // a valid record.
            return length - goodLength
        }
    }

    fun delete(): Boolean = synchronized(lock) {
        // True when the file is absent afterwards, including when it never existed.
        !file.exists() || file.delete()
    }

    private fun encode(point: CurvePoint): ByteArray {
        val bytes = ByteArrayOutputStream(PAYLOAD_BYTES)
        DataOutputStream(bytes).apply {
            writeLong(point.atMillis)
            writeDouble(point.powerKw)
            // Missing optional fields are stored as NaN, and decode maps any NaN back to null, so
            // a real NaN reading also reads back as null.
            writeDouble(point.socPercent ?: Double.NaN)
            writeDouble(point.batteryTempC ?: Double.NaN)
            writeDouble(point.cellVoltageMaxV ?: Double.NaN)
        }
        return bytes.toByteArray()
    }

    private fun decode(record: ByteArray): CurvePoint? {
        // The return null statements exit decode directly; any exception while parsing also yields
        // null.
        return runCatching {
            val input = DataInputStream(ByteArrayInputStream(record))
            if (input.readInt() != MAGIC) return null
            val payload = ByteArray(PAYLOAD_BYTES)
            input.readFully(payload)
            val storedCrc = input.readInt()
            val computedCrc = CRC32().apply { update(payload) }.value.toInt()
            if (storedCrc != computedCrc) return null
            val fields = DataInputStream(ByteArrayInputStream(payload))
            val atMillis = fields.readLong()
            val powerKw = fields.readDouble()
            val soc = fields.readDouble().takeIf { !it.isNaN() }
            val temp = fields.readDouble().takeIf { !it.isNaN() }
            val cell = fields.readDouble().takeIf { !it.isNaN() }
            CurvePoint(atMillis, powerKw, soc, temp, cell)
        }.getOrNull()
    }

    /**
     * Loops because one read may return fewer bytes than asked; the count is below buffer.size
     * only at end of stream.
     */
    private fun readUpTo(input: DataInputStream, buffer: ByteArray): Int {
        var filled = 0
        while (filled < buffer.size) {
            val got = input.read(buffer, filled, buffer.size - filled)
            if (got < 0) break
            filled += got
        }
        return filled
    }

    companion object {
        const val TAG = "CurveBuffer"
        const val MAGIC = 0x42594443 // "BYDC"
        /**
         * An 8-byte time plus four 8-byte doubles gives 40 payload bytes, so each record is 48
         * bytes.
         */
        const val PAYLOAD_BYTES = 8 + 4 * 8
        // Record layout: magic, payload, CRC32 of payload
        const val RECORD_BYTES = 4 + PAYLOAD_BYTES + 4
    }
}
