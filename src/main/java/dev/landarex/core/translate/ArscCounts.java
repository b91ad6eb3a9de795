/*
 * Holds a tally of ten int counters and one boolean flag, with one getter and one setter for each
 * and no other logic. A fresh instance has every counter at zero and the flag false. There is no
 * increment or reset method, so a caller that counts must write setX(getX() + 1), and reusing one
 * instance for a second run needs each value set back by hand or a new instance.
 */
package dev.landarex.core.translate;

public final class ArscCounts {
    private int arrayItems;
    private int badCharacters;
    private int badStrings;
    private int configsKept;
    private int configsSkipped;
    private int notText;
    private int otherChunks;
    private int skippedChunks;
    private int skippedEntries;
    private int strings;
    /**
     * This is the only field that is not a count; it stays false until setTruncated(true) is
     * called and nothing here clears it again.
     */
    private boolean truncated;

    public final int getArrayItems() {
        return this.arrayItems;
    }

    public final int getBadCharacters() {
        return this.badCharacters;
    }

    public final int getBadStrings() {
        return this.badStrings;
    }

    public final int getConfigsKept() {
        return this.configsKept;
    }

    public final int getConfigsSkipped() {
        return this.configsSkipped;
    }

    public final int getNotText() {
        return this.notText;
    }

    public final int getOtherChunks() {
        return this.otherChunks;
    }

    public final int getSkippedChunks() {
        return this.skippedChunks;
    }

    public final int getSkippedEntries() {
        return this.skippedEntries;
    }

    public final int getStrings() {
        return this.strings;
    }

    public final boolean getTruncated() {
        return this.truncated;
    }

    /**
     * The setters store whatever they are given, with no check for negatives and no guard against
     * int overflow when a caller keeps adding to a count.
     */
    public final void setArrayItems(int arrayItems) {
        this.arrayItems = arrayItems;
    }

    public final void setBadCharacters(int badCharacters) {
        this.badCharacters = badCharacters;
    }

    public final void setBadStrings(int badStrings) {
        this.badStrings = badStrings;
    }

    public final void setConfigsKept(int configsKept) {
        this.configsKept = configsKept;
    }

    public final void setConfigsSkipped(int configsSkipped) {
        this.configsSkipped = configsSkipped;
    }

    public final void setNotText(int notText) {
        this.notText = notText;
    }

    public final void setOtherChunks(int otherChunks) {
        this.otherChunks = otherChunks;
    }

    public final void setSkippedChunks(int skippedChunks) {
        this.skippedChunks = skippedChunks;
    }

    public final void setSkippedEntries(int skippedEntries) {
        this.skippedEntries = skippedEntries;
    }

    public final void setStrings(int strings) {
        this.strings = strings;
    }

    public final void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }
}
