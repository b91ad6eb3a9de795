package dev.landarex.core.car

/**
 * What one binder read turned into, after [ReadClassifier] has looked at the status and the value.
 *
 * A failed transaction can come back as a plain number, so the classifier is what tells errors from readings.
 */
sealed interface ReadOutcome {

    /** A usable word, ready for the decoder. */
    data class Reading(val word: Int) : ReadOutcome

    /** The field is absent on this car. */
    data object AbsentOnThisCar : ReadOutcome

    /** The field has no value yet. */
    data object NotInitialised : ReadOutcome

    /** The car reported a wrong transaction code. */
    data object WrongTransactionCode : ReadOutcome

    /** The car reported a wrong direction. */
    data object WrongDirection : ReadOutcome

    /** A float word that is NaN or infinite. */
    data object NotANumber : ReadOutcome

    /** The transport failed with a non-zero [status]. */
    data class Transient(val status: Int) : ReadOutcome

    /** The word of a [Reading], or null for any other outcome. */
    fun cookedWord(): Int? = (this as? Reading)?.word

    /** True only for a [Transient] outcome. */
    fun isInconclusive(): Boolean = this is Transient
}
