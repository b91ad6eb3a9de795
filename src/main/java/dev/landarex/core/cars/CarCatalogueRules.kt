package dev.landarex.core.cars

/**
 * The token rules the catalogue must obey, checked by [violations].
 */
object CarCatalogueRules {

    enum class Kind {
        /** A family word listed in [CarTokens.FAMILY_WORDS]. */
        FAMILY_WORD,

        /** Is not already in canonical form. */
        NOT_CANONICAL,

        /** Is the start of another token; first-in-catalogue-order wins it. */
        PREFIX_OF_ANOTHER,

        /** Equals, or lies inside, another entry's token. */
        SUBSTRING_OF_ANOTHER,
    }

    data class Violation(val kind: Kind, val token: String, val other: String?)

    /** All violations across the catalogue. Empty is the only passing result. */
    fun violations(entries: List<CarEntry> = CarCatalogue.ALL): List<Violation> = buildList {
        val all = entries.flatMap { entry -> entry.tokens.map { entry to it } }
        for ((_, token) in all) {
            if (token in CarTokens.FAMILY_WORDS) add(Violation(Kind.FAMILY_WORD, token, null))
            if (CarTokens.canonical(token) != token) add(Violation(Kind.NOT_CANONICAL, token, null))
        }
        // Pairwise, across the whole catalogue.
        for ((entryA, a) in all) for ((entryB, b) in all) {
            // Comparing by id means two tokens of the same entry never flag each other.
            if (entryA.id == entryB.id) continue
            when {
                // Equal tokens are reported twice, once from each side. A prefix pair such as
                // "seal" and "sealion05" gives a single PREFIX_OF_ANOTHER row for the shorter
                // token.
                b == a -> add(Violation(Kind.SUBSTRING_OF_ANOTHER, a, b))
                b.startsWith(a) -> add(Violation(Kind.PREFIX_OF_ANOTHER, a, b))
                b.contains(a) -> add(Violation(Kind.SUBSTRING_OF_ANOTHER, a, b))
            }
        }
    }
}
