/*
 * Builds HelperTransport objects for Dagger from a HelperSupervisor provider; get takes the
 * supervisor from that provider on every call and wraps it in a new transport through newInstance.
 */
package dev.landarex.car;

import dagger.internal.Provider;

public final class HelperTransport_Factory implements Provider<HelperTransport> {
  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  @Override
  public HelperTransport get() {
    return newInstance(supervisorProvider.get());
  }

  public HelperTransport_Factory(javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    this.supervisorProvider = supervisorProvider;
  }

  /**
   * Returns a new factory on each call, unlike the holder-based factory for types without
   * dependencies.
   */
  public static HelperTransport_Factory create(javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    return new HelperTransport_Factory(supervisorProvider);
  }

  public static HelperTransport newInstance(HelperSupervisor supervisor) {
    return new HelperTransport(supervisor);
  }
}
