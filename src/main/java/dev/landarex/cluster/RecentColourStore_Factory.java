/*
 * Dagger provider that builds a RecentColourStore from a Context taken from an injected Provider.
 */
package dev.landarex.cluster;

import android.content.Context;

import dagger.internal.Provider;

@SuppressWarnings({
	"unchecked",
	"rawtypes"
})
public final class RecentColourStore_Factory implements Provider<RecentColourStore> {
	private final javax.inject.Provider<Context> contextProvider;

	public RecentColourStore_Factory(javax.inject.Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public RecentColourStore get() {
		// Asks contextProvider for a Context and constructs a new store on every call, caching
		// nothing.
		return newInstance(contextProvider.get());
	}

	public static RecentColourStore_Factory create(javax.inject.Provider<Context> contextProvider) {
		return new RecentColourStore_Factory(contextProvider);
	}

	public static RecentColourStore newInstance(Context context) {
		return new RecentColourStore(context);
	}
}
