package dev.landarex.core.capability

/**
 * What the survey has managed to conclude about one requirement, ordered by [rank].
 *
 * An absence that has not yet been proven is not the same fact as one that has, so
 * [NOT_YET_KNOWN] is kept apart from [ABSENT].
 */
enum class CapabilityVerdict(val rank: Int) {
  /** The survey found this is not here. */
  ABSENT(rank = 0),

  /** Not decided yet, which is not the same as absent. */
  NOT_YET_KNOWN(rank = 1),

  /** Seen, but not proven to work. */
  UNPROVEN(rank = 2),

  /** The survey found this is here. */
  PRESENT(rank = 3);

  /**
   * For example, best of ABSENT and UNPROVEN is UNPROVEN, while worst is ABSENT. Ranks are unique,
   * so a tie can only be between equal verdicts.
   */
  companion object {
    /** The strongest verdict among several, or [NOT_YET_KNOWN] when there are none. */
    fun best(verdicts: Collection<CapabilityVerdict>): CapabilityVerdict =
      verdicts.maxByOrNull { it.rank } ?: NOT_YET_KNOWN

    /** The weakest verdict among several, or [NOT_YET_KNOWN] when there are none. */
    fun worst(verdicts: Collection<CapabilityVerdict>): CapabilityVerdict =
      verdicts.minByOrNull { it.rank } ?: NOT_YET_KNOWN
  }
}
