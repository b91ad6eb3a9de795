/*
 * Dagger factory for AssistantDefaultPort. It holds a HelperSupervisor provider, and each get()
 * fetches a supervisor and constructs a new port through newInstance.
 */
package dev.landarex.voice;

import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;

public final class AssistantDefaultPort_Factory implements Provider<AssistantDefaultPort> {
    private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

    @Override
    public AssistantDefaultPort get() {
        // Asks the supervisor provider on every call, so the port shares a supervisor only if that
        // provider returns one.
        return newInstance(this.supervisorProvider.get());
    }

    public AssistantDefaultPort_Factory(javax.inject.Provider<HelperSupervisor> provider) {
        this.supervisorProvider = provider;
    }

    public static AssistantDefaultPort_Factory create(javax.inject.Provider<HelperSupervisor> provider) {
        return new AssistantDefaultPort_Factory(provider);
    }

    public static AssistantDefaultPort newInstance(HelperSupervisor helperSupervisor) {
        return new AssistantDefaultPort(helperSupervisor);
    }
}
