package dev.landarex.core.ai

/**
 * Место как оно попадает в память ассистента.
 *
 * [forms] — формы названия места.
 */
data class Place(
    val geonameId: Long,
    val country: String,
    val name: String,
    val forms: List<String>,
    val point: GeoPoint,
    /** Число жителей. */
    val population: Long,
    /** Код класса места. */
    val feature: String,
    /** Латинское написание названия. */
    val latinName: String,
)
