package dev.landarex.core.hud

/**
 * The calling contract with the factory gateway service that owns the
 * bridge to the cluster panel.
 */
object GatewayContract {
    /**
     * compiled() binds to these three values; resolved() replaces only the package and class.
     */
    const val PACKAGE_NAME = "com.ts.car.someip.service"
    const val CLASS_NAME = "com.ts.car.someip.service.SomeIpServerService"
    const val BIND_ACTION = "com.ts.car.someip.SomeIpServerService"

    /** Server-service binder interface. */
    const val SERVICE_DESCRIPTOR = "ts.car.someip.sdk.ISomeIpServerInterface"

    /** Reverse callback interface. */
    const val CALLBACK_DESCRIPTOR = "ts.car.someip.sdk.ISomeIpCallback"

    const val TX_REGISTER_CALLBACK = 0
    const val TX_OPEN_SERVICE = 3
    const val TX_CLOSE_SERVICE = 4
    const val TX_FIRE_EVENT = 5

    /**
     * The MIME type stamped on the bind: our own package name.
     */
    fun mimeTypeFor(ourPackage: String): String {
        // Rejecting a blank package here makes compiled() and resolved() fail with this message
        // before GatewayBindTarget's own MIME check runs.
        require(ourPackage.isNotBlank()) { "the bind type is our package name; it cannot be blank" }
        return ourPackage
    }
}
