@file:JvmName("ClipVoiceKt")

package dev.landarex.voice

/** Names a failure by its class name, followed by its message if it has one. */
fun describe(e: Throwable): String =
    "${e.javaClass.simpleName}${e.message?.let { ": $it" } ?: ""}"
