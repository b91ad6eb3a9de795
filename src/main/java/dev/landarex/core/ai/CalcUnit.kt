package dev.landarex.core.ai

/** Единицы, между которыми переводит таблица калькулятора. */
enum class CalcUnit(val id: String) {
    /**
     * ofId matches these ids exactly and case-sensitively, so renaming an id breaks stored
     * lookups.
     */
    KM("km"),
    MI("mi"),
    C("c"),
    F("f"),

    /** Расход: кВт·ч на 100 км ↔ км на кВт·ч, перевод в обе стороны. */
    KWH_PER_100KM("kwh_per_100km"),
    KM_PER_KWH("km_per_kwh"),
    ;

    companion object {
        /** Обратно из id; null = вне таблицы. */
        fun ofId(id: String): CalcUnit? = entries.find { it.id == id }
    }
}
