/*
 * Supplies CarTextsPort objects, each built around a HelperSupervisor drawn from the injected
 * provider at the moment get() is called rather than when the factory is made.
 */
package dev.landarex.translate;

import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;

public final class CarTextsPort_Factory implements Provider<CarTextsPort> {
  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  public CarTextsPort_Factory(javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    this.supervisorProvider = supervisorProvider;
  }

  @Override
  public CarTextsPort get() {
    return newInstance(supervisorProvider.get());
  }

  public static CarTextsPort_Factory create(javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    return new CarTextsPort_Factory(supervisorProvider);
  }

  /**
   * Calls the constructor directly, so a caller already holding a HelperSupervisor can build a
   * port without any provider.
   */
  public static CarTextsPort newInstance(HelperSupervisor supervisor) {
    return new CarTextsPort(supervisor);
  }
}
