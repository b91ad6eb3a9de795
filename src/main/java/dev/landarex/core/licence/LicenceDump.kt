package dev.landarex.core.licence

import java.time.Instant

/** The licence part of the diagnostic dump. */
data class LicenceDump(
    val publicKeyBuiltIn: Boolean,
    val serverBaseUrl: String,
    val validity: Validity,
    val gate: GateState,
    val vinSource: String?,
    val lastSuccessSeconds: Long?,
    val lastAttemptSeconds: Long?,
    val lastAttemptOutcome: String?,
    /** The app's own VIN state, or null. */
    val vinState: VinState? = null,
    /** A VIN report is owed to the server, hearing it at the next validate. */
    val vinReportOwed: Boolean = false,
    /** The L-16 native search's report; null before the search has ever run. */
    val vinSearch: String? = null,
    /** Which features this install lets through, or null. */
    val features: FeatureAccess? = null,
) {
    /**
     * Reason enum names print in lower case inside brackets after the state word.
     */
    private fun describe(validity: Validity): String = when (validity) {
        Validity.Unactivated -> "not activated"
        is Validity.Valid -> "valid"
        is Validity.NeedsOnlineCheck -> "needs an online check (${validity.reason.name.lowercase()})"
        is Validity.Invalid -> "invalid (${validity.reason.name.lowercase()})"
    }

    /**
     * Prints ISO-8601 in UTC with a trailing Z, whatever the device time zone is.
     */
    private fun instant(epochSeconds: Long): String =
        Instant.ofEpochSecond(epochSeconds).toString()

    /** Plain words for a VIN state. */
    private fun words(state: VinState): String = when (state) {
        VinState.READ_FROM_CAR -> "read from the car at activation"
        VinState.PROVISIONAL -> "typed at activation, not yet read from the car (provisional)"
        VinState.VERIFIED -> "typed at activation, verified by the car"
        VinState.MISMATCH -> "typed at activation, and the car reports a different VIN"
        VinState.CAR_CHANGED -> "read at activation, and the car now reports a different VIN"
    }

    /**
     * The dump. Deliberately free of the VIN: the full key is never shown,
     * only its hint.
     */
    fun render(): String {
        val text = StringBuilder()
        text.appendLine("== Licence (spec 14) ==")
        text.appendLine("public key built in: $publicKeyBuiltIn")
        text.appendLine("server: $serverBaseUrl")
        text.appendLine("licence: ${describe(validity)}")
        // A gate name such as SOME_STATE prints as "some state".
        text.appendLine("gate: ${gate.name.lowercase().replace('_', ' ')}")
        // From the verified token: the plan, the licence's own end and the
        // token's own lifetime.
        validity.claimsOrNull?.let { claims ->
            text.appendLine("licence id: ${claims.licenceId}")
            // Only the hint is printed, never the full key.
            text.appendLine("key: ...${claims.keyHint}")
            text.appendLine("plan: ${claims.plan ?: "-"}")
            text.appendLine(
                "licence ends: ${claims.licenceExpiresAt?.let { instant(it) } ?: "lifetime"}",
            )
            text.appendLine("token issued: ${instant(claims.issuedAt)}")
            text.appendLine("token expires: ${instant(claims.expiresAt)}")
        }
        // What the verified token grants.
        text.appendLine("features (feat): ${validity.claimsOrNull?.features?.describe() ?: "- (no verified token)"}")
        // What this install lets through, and what of it shows on the
        // cluster side.
        features?.let { access ->
            text.append("features in force: ${FeatureAccess.names(access.features)}")
            text.append(
                "; on the cluster and head-up display: ${FeatureAccess.names(access.clusterSide)}",
            )
            if (access.waitingForPark) {
                text.append(
                    " (the licence's change waits for P or the next start, spec 17 R-F8)",
                )
            }
            text.appendLine()
        }
        // The source text is passed through redact; a null source prints "-".
        text.appendLine("vin source: ${vinSource?.let { VinSearchReport.redact(it) } ?: "-"} (the VIN itself is never in this dump)")
        // The app's own VIN state and whether the server still has to hear
        // of it.
        vinState?.let { state ->
            text.append("vin state: ${words(state)}")
            // The owed note shows only when a VIN state exists, since it sits inside that block.
            if (vinReportOwed) {
                text.append("; the server hears of it at the next validate")
            }
            text.appendLine()
        }
        // A null time prints "never".
        text.appendLine("last successful check: ${lastSuccessSeconds?.let { instant(it) } ?: "never"}")
        // The outcome is added only when it is not null.
        text.appendLine(
            "last check attempt: ${lastAttemptSeconds?.let { instant(it) } ?: "never"}" +
                if (lastAttemptOutcome != null) " -> $lastAttemptOutcome" else "",
        )
        // The L-16 native search's report, capped in length and with anything
        // VIN-shaped masked.
        val search = vinSearch
            ?.let { VinSearchReport.STRICT_VIN_LIKE.replace(it.take(16_384), "<vin?>") }
        // A report that is blank after masking counts as never run; trimEnd drops trailing
        // newlines so no empty line follows it.
        if (!search.isNullOrBlank()) text.appendLine("${search.trimEnd()}")
        else text.appendLine("vin search (L-16): never run on this install")
        return text.toString()
    }
}
