/*
 * Builds IgnitionSupervisor objects from an IgnitionServiceControl provider and a CoroutineScope
 * provider. The get() method resolves both and passes them to newInstance, and the static create()
 * method builds the factory itself.
 */
package dev.landarex.service;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class IgnitionSupervisor_Factory implements Provider<IgnitionSupervisor> {
  private final javax.inject.Provider<IgnitionServiceControl> controlProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public IgnitionSupervisor_Factory(javax.inject.Provider<IgnitionServiceControl> controlProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.controlProvider = controlProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public IgnitionSupervisor get() {
    // Each call resolves the control first and then the scope, and it constructs a new supervisor
    // every time.
    return newInstance(controlProvider.get(), scopeProvider.get());
  }

  public static IgnitionSupervisor_Factory create(javax.inject.Provider<IgnitionServiceControl> controlProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new IgnitionSupervisor_Factory(controlProvider, scopeProvider);
  }

  public static IgnitionSupervisor newInstance(IgnitionServiceControl control,
      CoroutineScope scope) {
    return new IgnitionSupervisor(control, scope);
  }
}
