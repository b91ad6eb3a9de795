package dev.landarex.core.adbkeep

/**
 * Which users `WRITE_SECURE_SETTINGS` still has to be granted for.
 */
object WriteSecureGrant {

    /** The highest user ID considered. */
    const val MAX_USER = 9_999

    /**
     * Integer division, so UID 1010123 gives user 10.
     */
    const val PER_USER_RANGE = 100_000

    const val SYSTEM_USER = 0

    /** Android spends one block of 100 000 UIDs per user. */
    fun userOfUid(uid: Int): Int = uid / PER_USER_RANGE

    /**
     * The system user whenever the current user is another one, plus the current user
     * unless it already holds the permission; users in [askedThisProcess] are left out.
     */
    fun usersToGrant(heldByCurrentUser: Boolean, currentUser: Int, askedThisProcess: Set<Int>): List<Int> =
        buildList {
            // System user first, then the current user. User 0 appears at most once, since this
            // line is skipped when it is current.
            if (currentUser != SYSTEM_USER) add(SYSTEM_USER)
            if (!heldByCurrentUser) add(currentUser)
        }.filter { it !in askedThisProcess }
}
