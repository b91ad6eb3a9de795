package dev.landarex.core.update

/**
 * What we made of the update feed.
 */
sealed interface FeedVerdict {
    data object NothingPublished : FeedVerdict
    /**
     * Unlike UpToDate, carries the whole Release rather than just a version code.
     */
    data class Offer(val release: Release) : FeedVerdict
    /** The feed is not newer than what this build already has. */
    data class UpToDate(val feedVersionCode: Long) : FeedVerdict
    /** The check itself did not succeed; [status] is the response status, if any. */
    data class CouldNotCheck(val status: Int?) : FeedVerdict
    /** The feed requires a licence; [status] is the response status. */
    data class NeedsLicence(val status: Int) : FeedVerdict
    /** The feed was reached but could not be judged. */
    data class CannotTell(val problem: FeedProblem) : FeedVerdict
}
