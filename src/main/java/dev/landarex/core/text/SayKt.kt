@file:JvmName("SayKt")

package dev.landarex.core.text

/** Wording with optional [args] (for {n}-style params). */
fun say(id: Wording, vararg args: Say): Say.Words = Say.Words(id, args.toList())

/** A count phrase — rendered with the count's plural form. */
fun say(id: Countable, count: Int, vararg args: Int): Say.Counted = Say.Counted(id, count, args.toList())

/** Fixed text, no formatting. */
fun verbatim(value: String): Say.Verbatim = Say.Verbatim(value)

/** The wordings this [Say] needs (recursing into args). */
fun Say.wordings(): Set<Wording> = when (this) {
    is Say.Words -> setOf(id) + args.flatMap { it.wordings() }
    else -> emptySet()
}

/** The countables this [Say] needs (recursing into args). */
fun Say.countables(): Set<Countable> = when (this) {
    is Say.Words -> args.flatMap { it.countables() }.toSet()
    is Say.Counted -> setOf(id)
    else -> emptySet()
}

/** Whether this [Say] carries anything worth rendering; only a blank [Say.Verbatim] says nothing. */
fun Say.saysSomething(): Boolean = when (this) {
    is Say.Verbatim -> value.isNotBlank()
    else -> true
}
