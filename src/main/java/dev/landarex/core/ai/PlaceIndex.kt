package dev.landarex.core.ai

import kotlin.math.abs

/**
 * Поисковый указатель по списку [Place]: находит топоним в произнесённой фразе.
 *
 * # Как ищет
 * 1. фраза рвётся на содержательные слова ([PlaceText.contentWords]);
 * 2. каждое слово приводится к основе ([PlaceText.stem]);
 * 3. название ищется в трёх проходах, от более точного к менее точному:
 *    - **буквально** — слово в слово;
 *    - **по основе** — «в Берлин» находит «Берлине»;
 *    - **по звучанию** — основы совпадают с небольшим числом правок.
 *
 * Звучание сверяется как приблизительное равенство: коротким названиям допускается
 * одна ошибка, длинным — две, и сначала проверяется разница длин основ.
 */
class PlaceIndex(val places: List<Place>) {

    /** Одно написание топонима, уже разобранное и приведённое к основам. */
    class Form(
        val place: Place,
        val words: List<String>,
        val stems: List<String>,
        val joined: String,
    )

    private val forms: List<Form> = buildList {
        for (place in places) {
            val texts = (place.forms + place.name.lowercase()).distinct()
            for (text in texts) {
                val words = PlaceText.words(text)
                add(Form(
                    place = place,
                    words = words,
                    stems = words.map(PlaceText::stem),
                    joined = words.joinToString(""),
                ))
            }
        }
    }

    val size: Int get() = places.size

    /**
     * Называет ли фраза одно из мест.
     *
     * **Когда в списке оказалось несколько мест с одним названием**, при известной
     * [reference] берётся ближайшее из тех, чьё население не ниже
     * [SAME_NAME_MIN_POPULATION]; иначе — крупнейшее.
     *
     * @param phrase фраза пользователя.
     * @param reference точка, от которой мерить, если она известна — иначе null.
     */
    fun match(phrase: String, reference: GeoPoint? = null): PlaceMatch? {
        val words = PlaceText.contentWords(phrase)
        if (words.isEmpty()) return null
        if (words.any { it in PlaceText.NOT_PLACES }) return null

        val hits = mutableListOf<Place>()
        var best: PlaceMatchKind? = null

        for (form in forms) {
            val kind = compare(words, form) ?: continue

            // Лучшая степень совпадения побеждает: нашлось более точное совпадение —
            // менее точные отбрасываются.
            if (best == null || kind < best) {
                best = kind
                hits.clear()
            }
            if (kind == best) hits.add(form.place)
        }

        val kind = best ?: return null
        val places = hits.distinctBy(Place::geonameId)
        return PlaceMatch(pick(places, reference), kind, places.size)
    }

    /**
     * Сравнивает фразу с одной записью. Фраза — `words`, запись — та, что ищем.
     *
     * Проходы от точного к грубому, и [match] берёт от более точного.
     */
    private fun compare(words: List<String>, form: Form): PlaceMatchKind? {
        val joined = words.joinToString("")

        // 1. Буквально.
        if (words.size == form.words.size) {
            if (words == form.words) return PlaceMatchKind.EXACT
            if (words.map(PlaceText::stem) == form.stems) return PlaceMatchKind.INFLECTED
        }
        if (joined == form.joined) return PlaceMatchKind.EXACT

        // 2. По основе. «в Берлин» ↔ «Берлине».
        if (PlaceText.stem(joined) == PlaceText.stem(form.joined)) return PlaceMatchKind.INFLECTED

        // 3. По звучанию.
        val tolerance = if (form.joined.length <= SHORT_NAME) 1 else 2
        val a = PlaceText.stem(joined)
        val b = PlaceText.stem(form.joined)

        // Длину берём уже ПОСЛЕ основы: «берлине» и «берлин» — один и тот же топоним,
        // отличный лишь окончанием.
        if (abs(a.length - b.length) > tolerance) return null
        if (PlaceText.editDistance(a, b, tolerance) <= tolerance) return PlaceMatchKind.MISHEARD

        return null
    }

    /**
     * Выбирает одно место среди тёзок.
     *
     * При известной [reference] — ближайшее из тех, чьё население не ниже
     * [SAME_NAME_MIN_POPULATION]; если таких нет или точка неизвестна — самое
     * населённое из всех.
     */
    private fun pick(places: List<Place>, reference: GeoPoint?): Place {
        if (places.size == 1) return places.single()

        val head = places.filter { it.population >= SAME_NAME_MIN_POPULATION }
        if (reference != null && head.isNotEmpty()) {
            return head.minBy { GeoPoint.distanceKm(reference, it.point) }
        }
        return places.maxBy { it.population }
    }

    companion object {
        /**
         * Названия не длиннее этого допускают при сравнении по звучанию одну ошибку,
         * более длинные — две.
         */
        const val SHORT_NAME = 5

        /**
         * Тёзки с населением ниже этого порога не участвуют в выборе ближайшего места.
         */
        const val SAME_NAME_MIN_POPULATION = 1_000L

        /**
         * Читает таблицу мест с заголовком в первой строке.
         *
         * Терпим к шуму: строка, которую не удалось разобрать, пропускается целиком, не
         * роняя остальные.
         */
        fun parse(raw: String?): PlaceIndex {
            if (raw.isNullOrBlank()) return PlaceIndex(emptyList())

            val lines = raw.lineSequence().filter { it.isNotBlank() }.toList()
            if (lines.isEmpty()) return PlaceIndex(emptyList())

            val columns = lines.first().split('\t').withIndex().associate { (i, h) -> h.trim() to i }

            val places = lines.drop(1).mapNotNull { line ->
                val cells = line.split('\t')
                try {
                    Place(
                        geonameId = cells[columns.getValue("geonameid")].trim().toLong(),
                        country = cells[columns.getValue("country")].trim(),
                        name = cells[columns.getValue("name_ru")].trim(),
                        forms = cells[columns.getValue("forms_ru")]
                            .split(';').map { it.trim().lowercase() }.filter(String::isNotEmpty),
                        point = GeoPoint(
                            lat = cells[columns.getValue("lat")].trim().toDouble(),
                            lon = cells[columns.getValue("lon")].trim().toDouble(),
                        ),
                        population = columns["population"]?.let { cells.getOrNull(it)?.trim()?.toLongOrNull() } ?: 0,
                        feature = columns["feature"]?.let { cells.getOrNull(it)?.trim() }.orEmpty(),
                        // Пусто, если колонки нет или ячейка отсутствует.
                        latinName = columns["name_latin"]?.let { cells.getOrNull(it)?.trim() }.orEmpty(),
                    )
                } catch (_: Throwable) {
                    null // Битая строка не роняет весь каталог.
                }
            }.filter { it.name.isNotEmpty() }

            return PlaceIndex(places)
        }
    }
}
