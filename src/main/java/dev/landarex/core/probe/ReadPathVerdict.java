/*
 * Turns read counts into one sentence of report text, testing the cases in a fixed order: no
 * attempt, enough plausible reads, exactly one, then the rest. The singleton keeps no state, so
 * each call depends only on its arguments.
 */
package dev.landarex.core.probe;

/**
 * The report's verdict on the read path, from how many reads were attempted and
 * how many of them produced a plausible value.
 */
public final class ReadPathVerdict {
    public static final ReadPathVerdict INSTANCE = new ReadPathVerdict();

    public static final int PLAUSIBLE_TO_PROVE = 2;

    private ReadPathVerdict() {
    }

    /**
     * When attempted is 0, plausible is ignored, catalogueHarvested chooses between the two
     * explanations, and checkable appears only in the second one.
     */
    public final String of(int attempted, int plausible, int checkable, boolean catalogueHarvested) {
        if (attempted == 0) {
            return "NO READ WAS ATTEMPTED, so nothing here says anything about the vehicle transaction. "
                    + (!catalogueHarvested
                            ? "The catalogue harvest produced nothing this run"
                            : "None of the parameters we know how to check appear in this car's catalogue (" + checkable + " of them)")
                    + ", so there were no fids to read with. The shell channel and the helper are proven by the stages above; everything past them is untested.";
        }
        // The branches below cover only a count of 1 and anything lower, so they rely on this
        // threshold being 2. For example, attempted 5 and plausible 2 gives "2 of 5 parameters
        // read plausibly".
        if (plausible >= PLAUSIBLE_TO_PROVE) {
            return "the whole read path works on this car -- ADB, the app_process helper, the binder, and the vehicle service. "
                    + plausible + " of " + attempted + " parameters read plausibly. Nothing here was written.";
        }
        if (plausible == 1) {
            return "exactly one parameter read plausibly out of " + attempted
                    + ". That is not enough to call the read path proven -- one parameter answering says nothing about the rest -- but it does show the transaction reaching the service.";
        }
        // Reached for any plausible count below 1 once attempted is nonzero; attempted 3 gives "3
        // read(s) were attempted through the helper…".
        return attempted
                + " read(s) were attempted through the helper and none produced a plausible value. The shell channel and the helper are working, so the failure is in the vehicle transaction itself -- see the raw status words above.";
    }
}
