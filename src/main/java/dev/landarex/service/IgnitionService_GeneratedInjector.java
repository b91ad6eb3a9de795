package dev.landarex.service;

/** Injects dependencies into the service. */
public interface IgnitionService_GeneratedInjector {
    /**
     * Called from Hilt_IgnitionService.inject() to fill the service's injected fields.
     */
    void injectIgnitionService(IgnitionService service);
}
