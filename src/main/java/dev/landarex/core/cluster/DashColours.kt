package dev.landarex.core.cluster

/**
 * The one form a dashboard colour is kept in: `#RRGGBB`, upper case.
 */
object DashColours {
    private const val HEX_DIGITS = 6

    /**
     * [hex] in the kept form, or null when it is not a colour. Surrounding blanks and a missing
     * `#` are forgiven; "3b82f6" gives "#3B82F6".
     */
    fun normalise(hex: String?): String? {
        val digits = hex?.trim()?.removePrefix("#") ?: return null
        if (digits.length != HEX_DIGITS || !digits.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) return null
        return "#" + digits.uppercase()
    }

    /** The quick colours the editor offers, in two rows of ten: greys, then the hues around the wheel. */
    val PRESETS: List<String> = listOf(
        "#FFFFFF", "#E5E7EB", "#9CA3AF", "#6B7280", "#4B5563", "#374151", "#1F2937", "#111827", "#0B0F14", "#000000",
        "#EF4444", "#F97316", "#F59E0B", "#EAB308", "#84CC16", "#22C55E", "#14B8A6", "#06B6D4", "#3B82F6", "#8B5CF6",
    )

    /**
     * The kept form of hue [h] (degrees), saturation [s] and value [v] (0 to 1), each clamped to
     * its range; a hue of 360 is red again.
     */
    fun fromHsv(h: Float, s: Float, v: Float): String {
        val hue = (h.coerceIn(0f, 360f) % 360f) / 60f
        val sat = s.coerceIn(0f, 1f)
        val value = v.coerceIn(0f, 1f)
        val sector = hue.toInt()
        val f = hue - sector
        val p = value * (1f - sat)
        val q = value * (1f - sat * f)
        val t = value * (1f - sat * (1f - f))
        val (r, g, b) = when (sector) {
            0 -> Triple(value, t, p)
            1 -> Triple(q, value, p)
            2 -> Triple(p, value, t)
            3 -> Triple(p, q, value)
            4 -> Triple(t, p, value)
            else -> Triple(value, p, q)
        }
        return String.format(java.util.Locale.ROOT, "#%02X%02X%02X", Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f))
    }

    /**
     * [hex] as hue (degrees, 0 up to 360), saturation and value (0 to 1), or null when it is not
     * a colour. A grey has hue 0.
     */
    fun toHsv(hex: String): Triple<Double, Double, Double>? {
        val rgb = normalise(hex)?.substring(1)?.toInt(16) ?: return null
        val r = ((rgb shr 16) and 0xFF) / 255.0
        val g = ((rgb shr 8) and 0xFF) / 255.0
        val b = (rgb and 0xFF) / 255.0
        val max = maxOf(r, g, b)
        val delta = max - minOf(r, g, b)
        val hue = when {
            delta == 0.0 -> 0.0
            max == r -> 60.0 * (((g - b) / delta).mod(6.0))
            max == g -> 60.0 * ((b - r) / delta + 2.0)
            else -> 60.0 * ((r - g) / delta + 4.0)
        }
        val saturation = if (max == 0.0) 0.0 else delta / max
        return Triple(hue, saturation, max)
    }
}
