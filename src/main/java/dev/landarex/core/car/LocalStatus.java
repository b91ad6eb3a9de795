/*
 * Assigns negative codes, -20001 to -20009, to failures this runtime detects itself, such as a
 * short reply, a failed transact or an unreachable helper. These codes can travel through the same
 * int status path as the service's own results. describe maps a code to a log label, and isLocal
 * says whether a code is one of these. The two switches list the codes separately, so a new
 * constant needs a case in both.
 */
package dev.landarex.core.car;

/**
 * Status codes synthesised locally rather than read from the vehicle
 * service. They are negative and lie outside the service's own codes.
 */
public final class LocalStatus {
    private LocalStatus() {}

    /**
     * The values run one after another and stay clear of service codes such as -10011 and -10013,
     * so a caller can tell a local code from a service rejection.
     */
    public static final int REPLY_TOO_SHORT_FOR_STATUS = -20001;
    public static final int REPLY_TOO_SHORT_FOR_VALUE  = -20002;
    public static final int TRANSACT_FAILED            = -20003;
    public static final int SERVICE_ABSENT             = -20004;
    public static final int EXCEPTION                  = -20005;
    public static final int HELPER_UNREACHABLE         = -20006;
    public static final int UNSUPPORTED_OPERATION      = -20007;
    public static final int NOT_ATTEMPTED              = -20008;
    public static final int UNPARSEABLE_SHELL_REPLY    = -20009;
    public static final LocalStatus INSTANCE = new LocalStatus();

    /** Human label for log lines. */
    public final String describe(int code) {
        switch (code) {
            case REPLY_TOO_SHORT_FOR_STATUS:  return "reply-too-short-for-status";
            case REPLY_TOO_SHORT_FOR_VALUE:   return "reply-too-short-for-value";
            case TRANSACT_FAILED:             return "transact-failed";
            case SERVICE_ABSENT:              return "vehicle-service-absent";
            case EXCEPTION:                   return "exception";
            case HELPER_UNREACHABLE:          return "helper-unreachable";
            case UNSUPPORTED_OPERATION:       return "unsupported-operation";
            case NOT_ATTEMPTED:               return "not-attempted";
            case UNPARSEABLE_SHELL_REPLY:     return "unparseable-shell-reply";
            // A code not listed here still shows its number, so -10011 logs as "status-10011".
            default:                          return "status" + code;
        }
    }

    /** Whether a code was synthesised by this runtime rather than read off a wire. */
    public final boolean isLocal(int code) {
        // The code is matched against an explicit list rather than a numeric range. A new constant
        // in the -20000s therefore counts as non-local until it gets its own case here.
        switch (code) {
            case REPLY_TOO_SHORT_FOR_STATUS:
            case REPLY_TOO_SHORT_FOR_VALUE:
            case TRANSACT_FAILED:
            case SERVICE_ABSENT:
            case EXCEPTION:
            case HELPER_UNREACHABLE:
            case UNSUPPORTED_OPERATION:
            case NOT_ATTEMPTED:
            case UNPARSEABLE_SHELL_REPLY:
                return true;
            default:
                return false;
        }
    }
}
