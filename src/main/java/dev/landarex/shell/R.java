package dev.landarex.shell;

/** Empty resource class; not instantiable. */
public final class R {
    private R() {}
}
