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
}
