package dev.landarex.core.catalogue

/**
 * Parses a dump of `Namespace.Symbol=Value` lines into a [Catalogue].
 *
 * Blank lines and `#` comments are ignored; lines that do not match, or whose value does not
 * fit a Long, are counted as skipped. Device fields come from the `Device` namespace and from
 * `BYDAUTO_DEVICE_`-prefixed constants; everything else except the feature-id root is a symbol.
 */
public object CatalogueParser {

    // `Namespace.Symbol=Value`, Value being a signed decimal.
    private val LINE = Regex("""^([A-Za-z][A-Za-z0-9_]*)\.([A-Za-z_][A-Za-z0-9_]*)=(-?\d+)$""")

    public const val DEVICE_NAMESPACE: String = "Device"
    public const val CONSTANTS_ROOT: String = "BYDAutoConstants"
    public const val DEVICE_FIELD_PREFIX: String = "BYDAUTO_DEVICE_"

    /** Not a symbol source; its lines are ignored. */
    public const val FEATURE_IDS_ROOT: String = "BYDAutoFeatureIds"

    public fun parse(dump: String): Catalogue =
        parse(dump.lineSequence())

    /** Line-streaming variant. */
    public fun parse(lines: Sequence<String>): Catalogue {
        val symbols = HashMap<String, Int>()
        val collided = HashSet<String>()
        val device = HashMap<String, Int>()
        var symbolLines = 0
        var skipped = 0

        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue

            val match = LINE.matchEntire(line)
            if (match == null) { skipped++; continue }

            val (namespace, symbol, rawValue) = match.destructured
            // The regex guarantees a signed decimal, so this fails only on Long overflow, such as
            // a 20-digit value, which counts as skipped. A value like 3000000000 fits a Long and
            // is dropped uncounted below.
            val longValue = rawValue.toLongOrNull()
            if (longValue == null) { skipped++; continue }
            // Values outside the Int range are dropped without counting as skipped.
            if (longValue !in Int.MIN_VALUE..Int.MAX_VALUE) continue
            val value = longValue.toInt()

            when {
                namespace == DEVICE_NAMESPACE -> {
                    val previous = device.put(symbol, value)
                    if (previous != null && previous != value) device.remove(symbol)
                }
                namespace == CONSTANTS_ROOT && symbol.startsWith(DEVICE_FIELD_PREFIX) -> {
                    // Device.X and BYDAutoConstants.BYDAUTO_DEVICE_X write the same field X, so
                    // differing values across the two namespaces also remove it.
                    val field = symbol.removePrefix(DEVICE_FIELD_PREFIX)
                    val previous = device.put(field, value)
                    if (previous != null && previous != value) device.remove(field)
                }
                namespace == FEATURE_IDS_ROOT -> Unit
                else -> {
                    // This counts every line reaching here, including repeats and collided keys,
                    // so it can exceed the number of stored symbols.
                    symbolLines++
                    val key = "$namespace.$symbol"
                    // A key that once had two values stays out even if later lines agree with
                    // either one.
                    if (key !in collided) {
                        val previous = symbols.put(key, value)
                        if (previous != null && previous != value) {
                            symbols.remove(key); collided += key
                        }
                    }
                }
            }
        }

        return Catalogue(
            symbols,
            device,
            symbolLines,
            collided,
            skipped,
        )
    }
}
