package dev.landarex.core.licence

/**
 * What a server answer means for activation and for a check of a saved licence.
 */
object LicenceOutcomes {

    /** Statuses at which a refusal carrying a verdict revokes the licence. */
    private val REVOKING = setOf(401, 403)

    /**
     * The activation screen's reading of its attempt.
     *
     * [answer] is `null` when nothing came back, read as [ActivationProblem.NO_INTERNET];
     * a granted answer is no problem.
     */
    fun activationProblem(answer: ServerAnswer?): ActivationProblem? = when (answer) {
        null -> ActivationProblem.NO_INTERNET
        is ServerAnswer.Granted -> null
        is ServerAnswer.Unexpected -> ActivationProblem.SERVER_ERROR
        is ServerAnswer.Refused -> when (answer.error) {
            ServerError.INVALID_KEY -> ActivationProblem.WRONG_KEY
            ServerError.INVALID_VIN -> ActivationProblem.WRONG_VIN
            ServerError.BOUND_TO_OTHER_CAR -> ActivationProblem.BOUND_TO_OTHER_CAR
            ServerError.REVOKED -> ActivationProblem.REVOKED
            ServerError.EXPIRED -> ActivationProblem.EXPIRED
            ServerError.RATE_LIMITED -> ActivationProblem.TOO_MANY_ATTEMPTS
            // These errors have no activation reading of their own, so the user sees a server
            // error.
            ServerError.MOVED, ServerError.INVALID_TOKEN -> ActivationProblem.SERVER_ERROR
        }
    }

    /**
     * Only Revoke removes the saved licence. A missing answer, a server error or rate limiting all
     * keep it, with the status where there was one.
     */
    fun checkEffect(answer: ServerAnswer?, verifies: (token: String) -> Boolean): CheckEffect = when (answer) {
        null -> CheckEffect.Keep(CheckFailure.NO_INTERNET)
        is ServerAnswer.Granted -> {
            // A granted token is installed only if it verifies.
            if (verifies(answer.token)) {
                CheckEffect.Replace(answer.token, answer.licence)
            } else {
                // The status is 200 because the server did grant; the refusal is local, since the
                // token failed verification.
                CheckEffect.Keep(CheckFailure.ANSWER_NOT_VERIFIED, 200)
            }
        }
        is ServerAnswer.Unexpected -> CheckEffect.Keep(CheckFailure.SERVER_ERROR, answer.status)
        is ServerAnswer.Refused -> {
            // A null verdict means this error can never revoke, whatever the status.
            val verdict = answer.error.verdict
            when {
                // Tested first, so a rate-limited answer never revokes, whatever it carries.
                answer.error == ServerError.RATE_LIMITED ->
                    CheckEffect.Keep(CheckFailure.RATE_LIMITED, answer.status)

                // Revoke only for a refusal that carries a verdict and came with 401 or 403.
                verdict != null && answer.status in REVOKING -> CheckEffect.Revoke(verdict)

                else -> CheckEffect.Keep(CheckFailure.SERVER_ERROR, answer.status)
            }
        }
    }
}
