package dev.landarex.service;

/** Entry point that exposes the [ProcessLifetime]. */
public interface ProcessLifetimeEntryPoint {
    /**
     * Lets code outside injected classes obtain the ProcessLifetime from the component.
     */
    ProcessLifetime processLifetime();
}
