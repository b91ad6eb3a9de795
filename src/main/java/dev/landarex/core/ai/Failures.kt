package dev.landarex.core.ai

object Failures {
    /** Exception type plus its top stack frame, or just the type when there is no frame. */
    fun describe(t: Throwable): String {
        // The stack trace can be empty; then only the simple class name is returned.
        val top = t.stackTrace.firstOrNull() ?: return t.javaClass.simpleName
        return "${t.javaClass.simpleName} at ${top.className}.${top.methodName}" +
            "(${top.fileName ?: "?"}:${top.lineNumber})"
    }
}
