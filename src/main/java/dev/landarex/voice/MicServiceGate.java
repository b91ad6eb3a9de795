/*
 * Tracks whether a microphone service should be started and whether it is currently promoted.
 * onStart and onStartRefused set or clear the wanted flag, onCreated promotes only when allowed
 * and still wanted, and onStop clears both flags. For example, onStart then onCreated(true)
 * returns true, the first onStop returns true, and a second onStop returns false.
 */
package dev.landarex.voice;

public final class MicServiceGate {
    public static final int $stable = 8;
    private boolean promoted;
    private boolean wanted;

    public final boolean getPromoted() {
        return this.promoted;
    }

    public final boolean getWanted() {
        return this.wanted;
    }

    // The service is promoted only if it may be and a start is still wanted.
    public final boolean onCreated(boolean canPromote) {
        boolean promote = canPromote && this.wanted;
        this.promoted = promote;
        return promote;
    }

    public final void onDestroyed() {
        this.promoted = false;
    }

    public final void onStart() {
        this.wanted = true;
    }

    /**
     * Clearing wanted here means a later onCreated(true) returns false instead of promoting.
     */
    public final void onStartRefused() {
        this.wanted = false;
    }

    public final boolean onStop() {
        this.wanted = false;
        // Returns false when there was no promotion to undo, so the caller knows nothing needs
        // tearing down.
        if (!this.promoted) {
            return false;
        }
        this.promoted = false;
        return true;
    }
}
