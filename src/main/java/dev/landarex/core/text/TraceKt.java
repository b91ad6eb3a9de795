package dev.landarex.core.text;

public final class TraceKt {
    /**
     * Either side may be null, and both are passed unchanged to Trace.Companion.of.
     */
    public static final String plus_xresswM(String left, String right) {
        return Trace.Companion.of(left == null ? null : left, right == null ? null : right);
    }
}
