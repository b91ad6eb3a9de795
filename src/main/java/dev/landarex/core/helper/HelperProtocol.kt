package dev.landarex.core.helper

/**
 * Versioning and limits for the helper wire.
 *
 * [CURRENT] is the protocol version the app speaks. Each verb records the
 * version it arrived in as [HelperOp.sinceProtocol]; [supports] is checked
 * before asking, so an older helper is never handed a verb it does not know.
 */
object HelperProtocol {

    const val CURRENT: Int = 16

    /** The largest number of entries one batched request may carry. */
    const val MAX_BATCH: Int = 256

    /**
     * A catalogue exceeding one frame arrives in chunks of this size each.
     */
    const val CATALOGUE_CHUNK_BYTES: Int = 64 * 1024

    /**
     * A verb is allowed when the helper's version is at least the verb's; a verb since 14 goes to
     * a helper at 16 but not to one at 13.
     */
    fun supports(helperProtocol: Int, op: HelperOp): Boolean =
        helperProtocol >= op.sinceProtocol

    /**
     * Per-verb ceiling for waiting on a response. Cheap reads are short;
     * the catalogue scan and other heavy verbs get longer.
     */
    fun timeoutMillis(op: HelperOp): Long = when (op) {
        // The when has no else, so a new HelperOp will not compile until it gets a ceiling here.
        HelperOp.PING -> 1_500L
        HelperOp.IDENTITY, HelperOp.READ_ONE -> 2_000L
        HelperOp.READ_MANY, HelperOp.WRITE_ONE,
        HelperOp.CLIMATE_KEY, HelperOp.VIN_PROPERTY -> 5_000L
        HelperOp.CATALOGUE, HelperOp.VIN_CANDIDATES -> 20_000L
        HelperOp.FEATURE_MAP -> 3_000L
        HelperOp.SUBSCRIBE, HelperOp.SELF_TEST -> 15_000L
        HelperOp.CLUSTER, HelperOp.HEAD_UNIT_LANGUAGE -> 8_000L
        HelperOp.DASHBOARD_ACTIVITY -> 8_000L
        HelperOp.ADB_KEEP_PORT -> 8_000L
        HelperOp.NAMED_OUTCOMES -> 12_000L
        HelperOp.SETTING_UNSET -> 6_000L
        HelperOp.DEFAULT_ASSISTANT -> 10_000L
        HelperOp.PRIVILEGED_WINDOW_RETIRED -> 8_000L
        // The longest ceiling, two minutes; every other verb settles within 20 s.
        HelperOp.CAR_TEXTS -> 120_000L
        HelperOp.ADB_HEALTH -> 14_000L
        HelperOp.PANEL_WINDOWS -> 4_000L
        HelperOp.FEATURE_TEXT -> 10_000L
    }
}
