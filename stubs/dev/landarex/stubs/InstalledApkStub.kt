// Stands for the apk of a package installed on the head unit, as far as the app reads one: a zip
// whose resources.arsc (binary resource table: value string pool, one package with its type and key
// pools and one default-configuration `string` type) holds the package's string resources. The car's
// stock texts (helper/CarTextsPrivileged) are read from such tables. HeadUnitStub.install writes one.
package dev.landarex.stubs

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object InstalledApkStub {

    /** Writes an apk for [packageName] holding [strings] (name → text) to [file]. */
    fun write(file: File, packageName: String, strings: Map<String, String>) {
        file.parentFile.mkdirs()
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("resources.arsc"))
            zip.write(table(packageName, strings))
            zip.closeEntry()
        }
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** A UTF-16 string pool chunk. */
    private fun pool(strings: List<String>): ByteArray {
        val data = ByteArrayOutputStream()
        val offsets = strings.map { s ->
            val at = data.size()
            data.write(le(2 + s.length * 2 + 2).putShort(s.length.toShort()).apply { s.forEach { putChar(it) } }.putShort(0).array())
            at
        }
        while (data.size() % 4 != 0) data.write(0)
        val header = 28 + 4 * strings.size
        val size = header + data.size()
        return le(header).putShort(0x0001).putShort(28).putInt(size).putInt(strings.size).putInt(0).putInt(0)
            .putInt(header).putInt(0).apply { offsets.forEach { putInt(it) } }.array() + data.toByteArray()
    }

    private fun table(packageName: String, strings: Map<String, String>): ByteArray {
        val values = pool(strings.values.toList())
        val types = pool(listOf("string"))
        val keys = pool(strings.keys.toList())
        // ResTable_type for type id 1 ("string"), default configuration (a 64-byte ResTable_config).
        val typeHeader = 20 + 64
        val entries = le(16 * strings.size).apply {
            strings.keys.forEachIndexed { i, _ -> putShort(8).putShort(0).putInt(i).putShort(8).put(0).put(0x03).putInt(i) }
        }.array()
        val type = le(typeHeader + 4 * strings.size).putShort(0x0201).putShort(typeHeader.toShort())
            .putInt(typeHeader + 4 * strings.size + entries.size).put(1).put(0).putShort(0).putInt(strings.size)
            .putInt(typeHeader + 4 * strings.size).putInt(64).put(ByteArray(60))
            .apply { repeat(strings.size) { putInt(it * 16) } }.array() + entries
        val packageHeader = 288
        val body = types + keys + type
        val pkg = le(packageHeader).putShort(0x0200).putShort(packageHeader.toShort()).putInt(packageHeader + body.size)
            .putInt(0x7f).apply { for (i in 0 until 128) putChar(packageName.getOrElse(i) { '\u0000' }) }
            .putInt(packageHeader).putInt(1).putInt(packageHeader + types.size).putInt(strings.size).putInt(0)
            .array() + body
        return le(12).putShort(0x0002).putShort(12).putInt(12 + values.size + pkg.size).putInt(1).array() + values + pkg
    }
}
