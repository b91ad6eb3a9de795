package dev.landarex.core.capability

/**
 * What a feature needs: the routes by which it can be given.
 *
 * One with no route at all can never be met, so it is rejected on construction.
 */
data class Need(val routes: List<Requirement>) {
    constructor(vararg routes: Requirement) : this(routes.toList())

    /**
     * This also guards the vararg form, so Need() with no arguments fails here.
     */
    init {
        require(routes.isNotEmpty()) { "a need with no route can never be met" }
    }
}
