package dev.landarex.core.bydauto

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Builds a symbolic-name catalogue from the *constant classes shipped on the target*.
 *
 * `harvest()` *lists the literal fields* — one `Namespace.FIELD=fidValue` per line — so the
 * resolver can key on the exact upstream symbol instead of guessing. Pure reflection + string
 * building.
 *
 * The feature-id and constants class names are parameters, so call sites can pass a
 * different class name; the defaults are the `android.hardware.bydauto` classes.
 */
object CatalogueHarvester {

    data class Harvest(val dump: String, val namespaceCount: Int, val symbolCount: Int, val deviceCount: Int, val note: String)

    fun harvest(
        featureIdsClass: String = "android.hardware.bydauto.BYDAutoFeatureIds",
        constantsClass: String = "android.hardware.bydauto.BYDAutoConstants",
    ): Harvest {
        val sb = StringBuilder()
        var namespaces = 0
        var symbols = 0
        var devices = 0
        val notes = mutableListOf<String>()

        // 1. Feature-id namespaces: every nested class of the feature-id class, then its own top-level ints.
        loadClass(featureIdsClass)?.let { outer ->
            val nested = declaredClasses(outer)
            // This counts every nested class, including ones skipped below for an empty simple
            // name.
            namespaces += nested.size
            // Sorting by simple name keeps the dump order the same across runs, since the order of
            // declaredClasses is not fixed.
            for (ns in nested.sortedBy { it.simpleName }) {
                val name = ns.simpleName
                // Anonymous and local classes have an empty simple name; skipping them avoids
                // lines that start with a bare dot.
                if (name.isEmpty()) continue
                symbols += appendIntFields(sb, name, ns)
            }
            // The label stays "BYDAutoFeatureIds" even when a different featureIdsClass is passed.
            symbols += appendIntFields(sb, "BYDAutoFeatureIds", outer) // top-level ints, if any
            notes += "$featureIdsClass: ${nested.size} namespaces"
        } ?: notes.add("$featureIdsClass: absent")

        // 2. BYDAutoConstants — its nested namespaces, its device ids, and its remaining flat ints
        //    (the BYDAUTO_DEVICE_* ones are skipped there since they are already listed as devices).
        loadClass(constantsClass)?.let { outer ->
            val nested = declaredClasses(outer)
            namespaces += nested.size
            for (ns in nested.sortedBy { it.simpleName }) {
                val name = ns.simpleName
                if (name.isEmpty()) continue
                symbols += appendIntFields(sb, name, ns)
            }
            devices += appendDeviceIds(sb, outer)
            // BYDAUTO_DEVICE_* fields were already written as Device.* lines above and counted in
            // devices, so they are skipped here to avoid listing them twice.
            symbols += appendIntFields(sb, "BYDAutoConstants", outer) { f -> f.name.startsWith("BYDAUTO_DEVICE_") }
            // Only the constants class adds to devices, so this is the total device count.
            notes += "$constantsClass: $devices device ids"
        } ?: notes.add("$constantsClass: absent")

        return Harvest(sb.toString(), namespaces, symbols, devices, notes.joinToString("; "))
    }

    private fun isPublicStaticInt(f: Field): Boolean {
        val m = f.modifiers
        // Only primitive int fields qualify; boxed Integer and long fields are ignored.
        return Modifier.isPublic(m) && Modifier.isStatic(m) && f.type == Int::class.javaPrimitiveType
    }

    private fun declaredClasses(c: Class<*>): List<Class<*>> =
        runCatching { c.declaredClasses.toList() }.getOrElse { emptyList() }

    private fun loadClass(name: String): Class<*>? = runCatching { Class.forName(name) }.getOrNull()

    /**
     * Name → fid for a symbolic id like `"InstrumentTable.Speed"`.
     * Tries the nested classes of [featureIdsClass], then of [constantsClass].
     *
     * Symbol format is `"<NS_simple_name>.<CONSTANT>"`.
     * Returns null if the class or field is missing on this car.
     */
    fun fidOf(
        symbol: String,
        featureIdsClass: String = "android.hardware.bydauto.BYDAutoFeatureIds",
        constantsClass: String = "android.hardware.bydauto.BYDAutoConstants",
    ): Int? {
        val dot = symbol.indexOf('.')
        // Rejects ".Speed", "Table." and symbols with no dot. The split is at the first dot, so
        // "A.B.C" looks up field "B.C", which never matches.
        if (dot <= 0 || dot == symbol.length - 1) return null
        val nsName = symbol.substring(0, dot)
        val fieldName = symbol.substring(dot + 1)
        // The feature-id class is tried first, so a symbol present in both resolves to its value
        // there.
        for (cls in listOf(featureIdsClass, constantsClass)) {
            val outer = loadClass(cls) ?: continue
            // Only nested classes are searched, so top-level lines from the dump do not resolve
            // here.
            val ns = declaredClasses(outer).firstOrNull { it.simpleName == nsName } ?: continue
            val f = runCatching { ns.getDeclaredField(fieldName) }.getOrNull()
                ?: continue
            if (!isPublicStaticInt(f)) continue
            return runCatching { f.isAccessible = true; f.getInt(null) }.getOrNull()
        }
        return null
    }

    /** Emit one `Device.NAME=value` line per public static int `BYDAUTO_DEVICE_*` field of [outer]; return the count. */
    private fun appendDeviceIds(sb: StringBuilder, outer: Class<*>): Int {
        var n = 0
        // The return inside getOrElse leaves the whole function with 0 and appends nothing if the
        // fields cannot be listed.
        for (f in (runCatching { outer.declaredFields }.getOrElse { return 0 }).sortedBy { it.name }) {
            if (!isPublicStaticInt(f) || !f.name.startsWith("BYDAUTO_DEVICE_")) continue
            // A field whose value cannot be read is left out and not counted.
            val v = runCatching { f.isAccessible = true; f.getInt(null) }.getOrNull() ?: continue
            sb.append("Device.").append(f.name.removePrefix("BYDAUTO_DEVICE_")).append('=').append(v).append('\n')
            n++
        }
        return n
    }

    /** Emit one `namespace.CONSTANT=value` line per public static int field of [c] not matched by [skip]; return the count. */
    private fun appendIntFields(sb: StringBuilder, namespace: String, c: Class<*>,
                                skip: (Field) -> Boolean = { false }): Int {
        var n = 0
        for (f in (runCatching { c.declaredFields }.getOrElse { return 0 }).sortedBy { it.name }) {
            if (!isPublicStaticInt(f) || skip(f)) continue
            val v = runCatching { f.isAccessible = true; f.getInt(null) }.getOrNull() ?: continue
            sb.append(namespace).append('.').append(f.name).append('=').append(v).append('\n')
            n++
        }
        return n
    }

    /**
     * Reflect BYDAutoDeviceFeaturesMap.getFeatureIdsFromDevice(deviceId) → the exact fid set on
     * this car. Returns null if the method is unavailable/fails.
     */
    fun featureIdsForDevice(deviceId: Int): IntArray? = runCatching {
        val c = Class.forName("android.hardware.bydauto.BYDAutoDeviceFeaturesMap")
        val m = c.getMethod("getFeatureIdsFromDevice", Int::class.javaPrimitiveType)
        // The null receiver means a static call; if the call throws, the result is null.
        // Non-Number elements of a collection are dropped.
        when (val r = m.invoke(null, deviceId)) {
            is IntArray -> r
            is Collection<*> -> r.mapNotNull { (it as? Number)?.toInt() }.toIntArray()
            else -> null
        }
    }.getOrNull()
}
