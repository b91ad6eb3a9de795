package dev.landarex.core.voice

/**
 * The measure words the timed templates speak as their own recordings, each
 * in its three Russian count forms.
 *
 * The measures are gendered: секунда and минута are feminine, which is why the
 * number beside them takes одна and две, and час is masculine, taking один and
 * два.
 */
enum class ClipUnit(
    val key: String,
    val one: String,
    val few: String,
    val many: String,
    /** Takes одна and две in place of один and два. */
    val feminine: Boolean = false,
) {
    /**
     * Each key becomes part of the clip ids, so renaming one changes which recordings are looked
     * up.
     */
    PERCENT("percent", "процент", "процента", "процентов"),
    DEGREE("degree", "градус", "градуса", "градусов"),
    KILOMETRE("km", "километр", "километра", "километров"),
    HOUR("hour", "час", "часа", "часов"),
    MINUTE("minute", "минута", "минуты", "минут", feminine = true),
    SECOND("second", "секунда", "секунды", "секунд", feminine = true), ;

    /**
     * Keys must stay distinct or two units would share recordings.
     */
    fun id(form: CountForm): String = "unit_${key}_${form.suffix}"

    fun text(form: CountForm): String =
        when (form) {
            CountForm.ONE -> one
            CountForm.FEW -> few
            CountForm.MANY -> many
        }
}
