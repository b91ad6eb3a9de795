/*
 * Builds HeadUnitLanguagePort instances for Dagger from a single HelperSupervisor dependency.
 * create wraps the supervisor provider once, get asks it for a supervisor on every request, and
 * newInstance passes that supervisor to the constructor.
 */
package dev.landarex.language;

import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;

public final class HeadUnitLanguagePort_Factory implements Provider<HeadUnitLanguagePort> {
  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  public HeadUnitLanguagePort_Factory(javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    this.supervisorProvider = supervisorProvider;
  }

  @Override
  public HeadUnitLanguagePort get() {
    return newInstance(supervisorProvider.get());
  }

  public static HeadUnitLanguagePort_Factory create(
      javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    return new HeadUnitLanguagePort_Factory(supervisorProvider);
  }

  public static HeadUnitLanguagePort newInstance(HelperSupervisor supervisor) {
    return new HeadUnitLanguagePort(supervisor);
  }
}
