package dev.landarex.core.adbkeep

/**
 * What persisting the ADB port came to. [word] is the outcome in plain English.
 */
enum class PersistPortResult(val word: String) {
    /** Set to 5555 and read back. */
    SET("set to 5555, read back"),

    /** It already held 5555, so nothing was written. */
    ALREADY_SET("already 5555: nothing written"),

    /** It held some other port, which was left alone. */
    OTHER_PORT("holds another port: left alone"),

    /** The write was refused. */
    REFUSED("refused"),

    /** The write was not read back. */
    NOT_READ_BACK("not read back"),

    /** The current value could not be read. Nothing was written. */
    UNREADABLE("could not be read: nothing written");

    /** False only when the current value could not be read. */
    val settles: Boolean get() = this != UNREADABLE

    /**
     * Exact, case-sensitive match on the entry name, which is the form PersistPortAnswer.encode
     * writes. Renaming an entry makes lines encoded under the old name decode to null.
     */
    companion object {
        /** Null for anything that is not one of the entry names. */
        fun of(name: String?): PersistPortResult? = entries.firstOrNull { it.name == name }
    }
}
