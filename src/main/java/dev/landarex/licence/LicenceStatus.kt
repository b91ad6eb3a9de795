package dev.landarex.licence

import dev.landarex.core.licence.CheckFailure
import dev.landarex.core.licence.Validity
import dev.landarex.core.licence.VinState

/**
 * Everything the in-app licence screen shows. Pure data. It deliberately holds no raw token.
 */
data class LicenceStatus(
    val validity: Validity,
    /** The entitlement's VIN, with its source. */
    val vin: String?,
    val vinSource: String?,
    val customer: String?,
    /** Unix seconds of the last *successful* check, and of the last attempt (success or failure). */
    val lastSuccessSeconds: Long?,
    val lastAttemptSeconds: Long?,
    /** Why the last attempt failed, and the status that came with it. */
    val lastFailure: CheckFailure?,
    val lastFailureStatus: Int?,
    val checking: Boolean,
    /** Whether the signing public key this build verifies against is built in. */
    val publicKeyBuiltIn: Boolean,
    /** The VIN the licence is bound to and its source, or null before binding. */
    val boundVin: String? = null,
    val boundVinSource: String? = null,
    /** The car's VIN. */
    val carVin: String? = null,
    /** State of a VIN change request, or null. */
    val vinState: VinState? = null,
    /** Whether a VIN report is still owed. */
    val vinReportOwed: Boolean = false,
) {
    /** Has the user *attempted* activation? True unless the validity is [Validity.Unactivated]. */
    val hasToken: Boolean get() = validity != Validity.Unactivated

    /**
     * Log-safe summary: only the validity's class name, the VIN state and the checking flag are printed,
     * never the token, a VIN or a customer name.
     */
    override fun toString(): String = "LicenceStatus(${validity.javaClass.simpleName},vin=${vinState},checking=$checking)"
}
