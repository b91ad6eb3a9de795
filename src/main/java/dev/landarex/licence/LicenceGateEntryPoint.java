package dev.landarex.licence;

/**
 * Entry point exposing the {@link LicenceGate}.
 */
public interface LicenceGateEntryPoint {
  /**
   * Gives code outside injection the gate from the component graph.
   */
  LicenceGate licenceGate();
}
