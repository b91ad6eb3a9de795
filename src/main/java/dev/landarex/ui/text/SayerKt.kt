@file:JvmName("SayerKt")

package dev.landarex.ui.text

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import dev.landarex.core.text.Say

/** A [Sayer] over the current composition's context. */
@Composable fun rememberSayer(): Sayer = Sayer(LocalContext.current)

/**
 * A fresh Sayer on every call; it holds only the context, so nothing is remembered across
 * recompositions.
 */
@Composable fun said(say: Say): String = Sayer(LocalContext.current).of(say)

/** [said] as called on the [Say] itself, as the pages call it. */
@JvmName("saidThis") @Composable fun Say.said(): String = said(this)

/** [said], but with the first letter up: a fragment that arrives lowercase and opens a sentence badly. */
@Composable fun saidAsSentence(say: Say): String = Sayer(LocalContext.current).sentence(say)

/** [said] for an optional [Say]; `null` stays `null`. */
@Composable fun saidOrNull(say: Say?): String? = say?.let { said(it) }
