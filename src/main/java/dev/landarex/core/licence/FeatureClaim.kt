package dev.landarex.core.licence

/**
 * What a licence says of its features: the `feat` list of a token, or the `features` list of a
 * server answer.
 *
 * [ABSENT] is a token that carries no `feat` claim at all, as tokens did before features were
 * sold apart: it opens [LicenceFeature.ALL]. Words this build does not know are kept in
 * [unknown] and open nothing.
 */
class FeatureClaim private constructor(
    /** The features the claim opens. */
    val features: Set<LicenceFeature>,
    /** Whether the claim was carried at all. */
    val present: Boolean,
    /** Words of the claim that name no [LicenceFeature]. */
    val unknown: List<String>,
) {
    /** The claim for a log or the licence dump. */
    fun describe(): String {
        if (!present) return "absent, so ${FeatureAccess.names(features)}"
        val known = FeatureAccess.names(features)
        return if (unknown.isEmpty()) known else "$known (unknown: ${unknown.joinToString(",")})"
    }

    override fun equals(other: Any?): Boolean =
        other is FeatureClaim && other.features == features && other.present == present && other.unknown == unknown

    override fun hashCode(): Int = (31 * features.hashCode() + present.hashCode()) * 31 + unknown.hashCode()

    override fun toString(): String = "feat=${describe()}"

    companion object {
        /** The token's key for the claim. */
        const val KEY = "feat"

        /** No claim carried: the features every licence had before they were sold apart. */
        val ABSENT = FeatureClaim(LicenceFeature.ALL, present = false, unknown = emptyList())

        /** A claim of [words], each a [LicenceFeature.wire] word or one this build does not know. */
        fun of(words: List<String>): FeatureClaim = FeatureClaim(
            features = words.mapNotNull { LicenceFeature.ofWire(it) }.toSet(),
            present = true,
            unknown = words.filter { LicenceFeature.ofWire(it) == null }.distinct(),
        )

        /**
         * The claim of a token's fields: [ABSENT] without a `feat` key, null when `feat` is not a
         * list of strings (which rejects the payload).
         */
        fun parse(fields: Map<String, Any?>): FeatureClaim? {
            if (!fields.containsKey(KEY)) return ABSENT
            return words(fields[KEY])?.let { of(it) }
        }

        /** The claim of a server answer's `features`, or null when the answer has no such list. */
        fun ofAnswer(node: Any?): FeatureClaim? = words(node)?.let { of(it) }

        private fun words(node: Any?): List<String>? {
            val list = node as? List<*> ?: return null
            return list.map { it as? String ?: return null }
        }
    }
}
