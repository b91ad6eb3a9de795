package dev.landarex.core.licence

/**
 * What a licence token means: the one place that decides whether a stored token is
 * valid. Signature checks go through [SignatureVerifier].
 */
object LicenceRules {

    /** How far the device's clock may disagree with the signer's before a token is not believed. */
    const val SKEW_SECONDS = 10 * 60L

    /** The token version this build understands. */
    const val VERSION = 2L

    /** An evaluation whose trusted time is the latest of [lastSeen], [now] and [issuedAt]. */
    private fun evaluateResult(
        lastSeen: Long,
        now: Long,
        validity: Validity,
        issuedAt: Long? = null,
    ): Evaluation = Evaluation(
        validity = validity,
        maxSeenSeconds = maxOf(lastSeen, now, issuedAt ?: Long.MIN_VALUE),
    )

    /**
     * Checks run in a fixed order and the first failure wins. The signature comes first, then
     * version, server verdict, car, device, licence end, clock, and token expiry.
     */
    fun evaluate(
        token: String?,
        verifier: SignatureVerifier?,
        vin: String?,
        deviceId: String,
        now: Long,
        lastSeen: Long,
        // What this device last heard about the token from the server, if anything.
        verdict: ServerVerdict?,
    ): Evaluation {
        // No token is Unactivated, not Invalid.
        if (token.isNullOrEmpty()) return evaluateResult(lastSeen, now, Validity.Unactivated)
        val fork = verifier ?: return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.NO_PUBLIC_KEY))

        val parts = LicenceToken.split(token)
            ?: return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.MALFORMED))

        // The signature is verified BEFORE any field inside is read.
        val signed = try {
            // A verifier that throws counts as a bad signature rather than escaping.
            fork.verify(parts.payload, parts.signature)
        } catch (e: Throwable) {
            false
        }
        if (!signed) {
            return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.BAD_SIGNATURE))
        }

        val claims = LicenceToken.claims(parts.payload)
            ?: return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.MALFORMED))

        // issuedAt is only trusted once the signature holds. Earlier results leave it out, so it
        // cannot raise the trusted time.
        val trusted = claims.issuedAt

        if (claims.version != VERSION) {
            return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.WRONG_VERSION), trusted)
        }

        // The server's verdict is read before anything is asked of the local clock.
        if (verdict != null) {
            // A server verdict outranks every local check, including car, device and clock.
            return evaluateResult(lastSeen, now, Validity.Invalid(verdict.reason), trusted)
        }

        // An unknown VIN can never match, so it reads as another car.
        if (vin == null || claims.vin != vin) {
            return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.OTHER_CAR), trusted)
        }
        if (claims.deviceId != deviceId) {
            return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.OTHER_INSTALL), trusted)
        }

        // The licence itself has ended.
        claims.licenceExpiresAt?.let { ended ->
            if (now >= ended) return evaluateResult(lastSeen, now, Validity.Invalid(InvalidReason.LICENCE_ENDED), trusted)
        }

        // Issued further in this clock's future than the skew allows: the clock is behind the server.
        if (now < trusted - SKEW_SECONDS) {
            // Example: issuedAt 10000, now 9300. 9300 < 10000 − 600, so the clock is behind, while
            // now 9400 would pass.
            return evaluateResult(lastSeen, now, Validity.NeedsOnlineCheck(OnlineCheckReason.CLOCK_BEHIND_SERVER, claims), trusted)
        }
        // Earlier than the device's own last reading: the clock is wrong or was turned back,
        // and either way it is not believed — the trusted time is NOT raised from this clock.
        if (now < lastSeen - SKEW_SECONDS) {
            // Example: lastSeen 5000, now 4300. 4300 < 4400 is treated as turned back, while 4500
            // is tolerated.
            return Evaluation(Validity.NeedsOnlineCheck(OnlineCheckReason.CLOCK_WENT_BACK, claims), lastSeen)
        }

        // An expired token asks for an online check rather than failing, since the server may
        // issue a fresh one.
        if (now >= claims.expiresAt) {
            return evaluateResult(lastSeen, now, Validity.NeedsOnlineCheck(OnlineCheckReason.TOKEN_EXPIRED, claims), trusted)
        }
        return evaluateResult(lastSeen, now, Validity.Valid(claims), trusted)
    }

    /** The later of the two times. */
    fun markAfterOnlineCheck(now: Long, lastSeen: Long): Long = maxOf(now, lastSeen)
}
