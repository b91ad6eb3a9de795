/*
 * Holds four fixed texts for the floating settings panel on a singleton that has no other
 * instance. Every figure and field list here is literal prose, so nothing ties the 500 or the 20
 * to any constant, and they change only when the strings are edited.
 */
package dev.landarex.core.probe;

/**
 * What the floating settings panel says about the upload.
 */
public final class UploadDisclosure {
    /**
     * States a batch of at most 500 and a stop after 20 failures in a row. It also says a rejected
     * token stops at once without retrying, and that sending deletes nothing locally.
     */
    public static final String BOUNDS = "It sends at most once per sample, batches up to 500 at a time, backs off when the server cannot be reached and gives up after 20 failures in a row until you open this app again. A rejected token is different: it stops immediately rather than retrying, because only you can fix it. Nothing is deleted locally when it is sent, and neither a failed upload nor a rejected token loses a line.";
    public static final String TOKEN = "The heartbeat endpoint needs a token, which you generate in your admin panel and paste in here. It is stored on this device only. It is never written to the log, the report, the share text or anything you send on, because a token in a file you pass to somebody is a token you have to go and revoke.";
    /**
     * The sent and not-sent paragraphs are separated by the embedded double newline, which shows
     * as a break only where the display keeps line breaks.
     */
    public static final String WHAT_LEAVES_THE_CAR = "What is sent: the time, how long the unit has been up, whether the screen was on, the battery level, which network was active and how strong it was, whether sentry mode was armed, and whether a wake alarm fired. Plus this car's Android build fingerprint, model and version.\n\nWhat is NOT sent: no VIN, no registration, no serial number, no IMEI, no location, no account, no contacts, no recordings, and nothing from the car's own trip database. The only identifier is a random number generated on this device the first time you switch this on; it is not derived from anything in the car and it identifies this install, not you.";
    /**
     * Explains that the last heartbeat the server received marks the last moment the unit was
     * awake and online.
     */
    public static final String WHY = "The local log stops when this app stops, so it can never say when the app was killed. A server's clock does not stop. The last heartbeat it received is the last moment this unit was awake and online -- which is exactly the number that decides whether a phone app can reach a parked car, and it arrives without you walking out to it.";
    public static final UploadDisclosure INSTANCE = new UploadDisclosure();

    private UploadDisclosure() {
    }

}
