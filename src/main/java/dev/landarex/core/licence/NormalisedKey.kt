package dev.landarex.core.licence

/** A licence key cleared of everything the customer typed around it. */
data class NormalisedKey(
    val prefix: String,
    val symbols: String,
) {
  /** The key as it is shown to the customer, grouped for readability. */
  val text: String
    get() = "$prefix-${LicenceKey.grouped(symbols)}"

  /** The last symbols of the key, used where the full key is not shown. */
  val hint: String
    get() = symbols.takeLast(4)

  /**
   * Only the prefix and the last four symbols appear, so logging the key never prints it whole.
   */
  override fun toString(): String = "NormalisedKey($prefix-...-$hint)"
}
