package dev.landarex.core.safety

/**
 * Which windows one command moves, as the doors whose regulators it drives. The driver sits on
 * the left.
 */
enum class WindowSet(val doors: List<Door>) {
    ALL(listOf(Door.FL, Door.FR, Door.RL, Door.RR)),
    FRONT(listOf(Door.FL, Door.FR)),
    REAR(listOf(Door.RL, Door.RR)),
    DRIVER(listOf(Door.FL)),
    PASSENGER(listOf(Door.FR)),
}
