package dev.landarex.core.probe

/**
 * A named section of a survey.
 */
data class SurveySection(
    val title: String,
    val lines: List<String>,
    /** Context shown with the section. */
    val note: String? = null,
    /** Note when the section could not be read. */
    val failure: String? = null,
)
