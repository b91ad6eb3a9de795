/*
 * Builds CatalogueRepository objects for Dagger from an Android Context provider and a
 * HelperSupervisor provider. get resolves both providers on each call and hands them to
 * newInstance, which runs the repository's constructor.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

public final class CatalogueRepository_Factory implements Provider<CatalogueRepository> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  @Override
  public CatalogueRepository get() {
    // A new repository is created on each call; any sharing of one repository between users
    // depends on how Dagger binds this factory.
    return newInstance(contextProvider.get(), supervisorProvider.get());
  }

  public CatalogueRepository_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    this.contextProvider = contextProvider;
    this.supervisorProvider = supervisorProvider;
  }

  public static CatalogueRepository_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider) {
    return new CatalogueRepository_Factory(contextProvider, supervisorProvider);
  }

  public static CatalogueRepository newInstance(Context context, HelperSupervisor supervisor) {
    return new CatalogueRepository(context, supervisor);
  }
}
