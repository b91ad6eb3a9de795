package dev.landarex.core.cluster

/**
 * Each wish is three-valued: true asks for projection, false asks for it off, and null leaves the
 * decision open.
 */
object ProjectionWish {

    /** After a switch flip: null when granted, false otherwise. */
    fun afterFeatureSwitch(granted: Boolean): Boolean? = if (granted) null else false

    /** After a licence re-derivation: null when the feature survived. */
    fun afterLicence(licence: ClusterLicence): Boolean? = if (licence.any) null else false

    /** After the owner requests: the wish, deferred until the freeform gate and licence are both real. */
    fun afterRequest(origin: ClusterOrigin, granted: Boolean, gateOpen: Boolean, licenced: Boolean): Boolean? =
        when {
            // Non-owner requests give null before the grant is checked, so they never force
            // projection off.
            !origin.owner -> null
            !granted -> false
            gateOpen && licenced -> true
            else -> null
        }

    /**
     * Recompute after a return: false when not granted, true when the freeform gate and licence both hold,
     * otherwise null.
     */
    fun afterReturnSwitch(granted: Boolean, gateOpen: Boolean, licenced: Boolean): Boolean? =
        when {
            // Unlike afterRequest, there is no owner check here, so a return always recomputes.
            !granted -> false
            gateOpen && licenced -> true
            else -> null
        }
}
