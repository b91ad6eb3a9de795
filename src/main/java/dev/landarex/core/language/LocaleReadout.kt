package dev.landarex.core.language

import dev.landarex.core.helper.PrivilegedOutcome

/** All three reads, carried together. */
data class LocaleReadout(
    val persist: PrivilegedOutcome,
    val product: PrivilegedOutcome,
    val config: PrivilegedOutcome,
) {
    fun toCapture(): LocaleCapture = LocaleCapture(
        persistSysLocale = propValue(persist),
        productLocale = propValue(product),
        configLocale = LocaleCapture.parseAmGetConfig((config as? PrivilegedOutcome.Done)?.readBack),
    )

    fun encode(): String = listOf(persist, product, config).joinToString(RECORD.toString()) { it.encode() }

    companion object {
        /** Separator between the encoded reads. */
        const val RECORD = '\u001E'

        fun decode(text: String?): LocaleReadout {
            val parts = text?.split(RECORD).orEmpty()
            fun at(i: Int) = PrivilegedOutcome.decode(parts.getOrNull(i))
            return LocaleReadout(at(0), at(1), at(2))
        }

        /** The trimmed read-back of a completed read, or null when there is none or it is blank. */
        fun propValue(outcome: PrivilegedOutcome): String? =
            (outcome as? PrivilegedOutcome.Done)?.readBack?.trim()?.takeIf { it.isNotEmpty() }
    }
}
