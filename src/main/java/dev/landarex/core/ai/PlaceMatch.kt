package dev.landarex.core.ai

/**
 * Итог поиска.
 *
 * @param sameName сколько разных записей с таким названием нашлось в списке. Если
 *                 больше одной, место названо неоднозначно — и [place] здесь лишь
 *                 лучший из тёзок.
 */
data class PlaceMatch(
    val place: Place,
    val kind: PlaceMatchKind,
    val sameName: Int = 1,
)
