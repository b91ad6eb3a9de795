package dev.landarex.core.hearing;

/** Memory budget for loading hearing models. Units: bytes. */
public final class HearingMemory {

  public static final HearingMemory INSTANCE = new HearingMemory();

  private HearingMemory() {}

  /** Peak memory a hearing model may take while loading. */
  public static final long PEAK_BYTES = 500_000_000L;

  /** Safety margin kept free on top of the peak. */
  public static final long MARGIN_BYTES = 300_000_000L;

  /** True when [freeBytes] covers [reservedBytes] plus the model's peak and the safety margin.
   * Both sides in bytes.*/
  public boolean allows(long freeBytes, long reservedBytes) {
    // A free amount exactly equal to the total passes. For example, 900 MB free with 100 MB
    // reserved passes, since 100 + 500 + 300 = 900 MB.
    return freeBytes >= reservedBytes + PEAK_BYTES + MARGIN_BYTES;
  }
}
