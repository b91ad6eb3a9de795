package dev.landarex.core.ai

/** The outcome of validating one brain reply against its schema. */
sealed interface SchemaResult {
    /** The reply is structurally sound. */
    data class Valid(val output: BrainOutput) : SchemaResult

    /** The reply violates the schema; [reason] is a short, human-readable explanation. */
    data class Invalid(val error: SchemaError, val field: String = "") : SchemaResult {
        /**
         * Joins the error name and the field with one space and drops an empty field, so a blank
         * field adds no trailing space.
         */
        fun reason(): String = listOf(error.name, field).filter { it.isNotEmpty() }.joinToString(" ")
    }
}
