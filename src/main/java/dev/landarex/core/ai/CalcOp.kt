package dev.landarex.core.ai

/** Бинарная операция калькулятора. */
enum class CalcOp(val symbol: String) {
    PLUS("+"),
    /**
     * Uses the Unicode minus sign, not an ASCII hyphen, so ofSymbol("-") returns null.
     */
    MINUS("−"),
    TIMES("×"),
    DIVIDE("÷"),
    ;

    companion object {
        /** Обратно из подписи в операцию; неизвестная подпись → null. */
        fun ofSymbol(s: String): CalcOp? = entries.find { it.symbol == s }
    }
}
