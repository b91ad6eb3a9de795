/*
 * Supplies VoiceSessionRouter objects from a Context, the app visibility state, a coroutine scope
 * and a VoiceController. VoiceController_Factory in turn needs a router, so the controller is
 * handed over only as a Lazy. Building a router therefore asks for the context, visibility and
 * scope, but leaves the controller unresolved until the router first reads it.
 */
package dev.landarex.voice;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import dev.landarex.widget.AppVisibility;

import kotlinx.coroutines.CoroutineScope;

public final class VoiceSessionRouter_Factory implements Provider<VoiceSessionRouter> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AppVisibility> appVisibilityProvider;

  private final javax.inject.Provider<VoiceController> controllerProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public VoiceSessionRouter_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppVisibility> appVisibilityProvider,
      javax.inject.Provider<VoiceController> controllerProvider, javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.appVisibilityProvider = appVisibilityProvider;
    this.controllerProvider = controllerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public VoiceSessionRouter get() {
    // DoubleCheck.lazy resolves the controller provider at most once per Lazy and caches the
    // result; a new Lazy is made on every get, so separate routers each trigger their own lookup.
    return newInstance(contextProvider.get(), appVisibilityProvider.get(), DoubleCheck.lazy(controllerProvider), scopeProvider.get());
  }

  public static VoiceSessionRouter_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppVisibility> appVisibilityProvider,
      javax.inject.Provider<VoiceController> controllerProvider, javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new VoiceSessionRouter_Factory(contextProvider, appVisibilityProvider, controllerProvider, scopeProvider);
  }

  public static VoiceSessionRouter newInstance(Context context, AppVisibility appVisibility,
      Lazy<VoiceController> controller, CoroutineScope scope) {
    return new VoiceSessionRouter(context, appVisibility, controller, scope);
  }
}
