package dev.landarex.core.hud

/**
 * What the port fires `bindService` at.
 *
 * The MIME type is the `Intent` type of the bind and must be our own
 * identity.  An untyped bind (a null type) makes the gateway crash on
 * `unbindService` and take the factory HUD with it, so this type does
 * not let the call site leave it out.
 */
data class GatewayBindTarget(
    val packageName: String,
    val className: String,
    val action: String,
    val mimeType: String,
) {
    /**
     * These checks run on every construction, copy() included, so no instance can hold a blank
     * field.
     */
    init {
        require(packageName.isNotBlank()) { "a bind to the gateway must name a package" }
        require(className.isNotBlank()) { "a bind to the gateway must name a class (R-H7)" }
        require(action.isNotBlank()) { "a bind to the gateway must carry the bind action" }
        require(mimeType.isNotBlank()) {
            "a bind to the gateway must carry a non-null MIME type: an untyped bind " +
                "crashes the gateway process on unbind and takes the factory HUD with " +
                "it (spec 04 s3.5, R-H7)"
        }
    }

    /**
     * Both factories take the MIME type from mimeTypeFor, so only the package and class can differ
     * between them.
     */
    companion object {
        /** The compiled-in target.  The MIME type is derived from
         *  [ourPackage], so it can never drift from the caller's identity. */
        fun compiled(ourPackage: String): GatewayBindTarget = GatewayBindTarget(
            packageName = GatewayContract.PACKAGE_NAME,
            className = GatewayContract.CLASS_NAME,
            action = GatewayContract.BIND_ACTION,
            mimeType = GatewayContract.mimeTypeFor(ourPackage),
        )

        /**
         * A target whose package and class were resolved on the device.
         * The action and MIME type stay the compiled-in ones.
         */
        fun resolved(
            packageName: String,
            className: String,
            ourPackage: String,
        ): GatewayBindTarget = GatewayBindTarget(
            packageName = packageName,
            className = className,
            action = GatewayContract.BIND_ACTION,
            mimeType = GatewayContract.mimeTypeFor(ourPackage),
        )
    }
}
