package dev.landarex.core.cluster

/**
 * Цикл «водитель смотрит карту». Читается отчётом сессии и экраном.
 *
 * Фиксируем не схему BYD, а факты: подтверждено ли закрытие приложения
 * приборки ([lastTaken]) и с каких двух витрин водитель уходил
 * ([leftAtSimple]/[leftAtFull]).
 */
data class BydMapWatchState(
    /** Окно наблюдения за просмотром, мс. */
    val windowMs: Long = 20_000L,
    /** Убедились, что водитель вышел из приложения приборки. */
    val lastTaken: Boolean = false,
    /** Успели уйти на карту, пока была простая. */
    val leftAtSimple: Boolean = false,
    /** Успели уйти на карту, пока была полная. */
    val leftAtFull: Boolean = false,
    /** Просмотров. */
    val looks: Int = 0,
    /** Из них взятых. */
    val taken: Int = 0,
    /** Из них не взятых. */
    val notTaken: Int = 0,
    /** Брал ли после последнего просмотра. */
    val tookSinceLook: Boolean = false,
    /** Последний просмотр не взят. */
    val lastNotTaken: Boolean = false,
    /** Время, на которое поставлена проверка, мс. */
    val scheduledMs: Long = 0L,
    /** Сколько просмотров подряд. */
    val inARow: Int = 0,
    /** Завершено ли наблюдение. */
    val finished: Boolean = false,
)
