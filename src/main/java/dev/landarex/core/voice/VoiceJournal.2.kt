package dev.landarex.core.voice

/** Убирает разрывы строк: фраза записывается ровно одной строкой. */
internal fun clean(s: String): String =
    s.replace('\n', ' ').replace('\r', ' ').trim()
