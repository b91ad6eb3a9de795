/*
 * Three outcomes of a licence check: a replacement token with its licence, a kept state holding a
 * failure and optional status, or a revocation carrying the server verdict.
 */
package dev.landarex.core.licence

sealed interface CheckEffect {
    data class Replace(
        val token: String,
        val licence: LicenceInfo,
    ) : CheckEffect {
        // Keeps the token out of logs.
        override fun toString(): String = "Replace"
    }

    data class Keep(val failure: CheckFailure, val status: Int? = null) : CheckEffect

    data class Revoke(val verdict: ServerVerdict) : CheckEffect
}
