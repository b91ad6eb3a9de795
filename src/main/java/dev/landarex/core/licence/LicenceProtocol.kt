package dev.landarex.core.licence

import java.net.URI

/**
 * The client half of the licensing protocol: building the two request bodies,
 * reading the answers, and knowing where the server may be asked at all.
 */
object LicenceProtocol {

    const val VALIDATE_PATH = "/api/v1/license/validate"
    /**
     * Paths begin with a slash, and url() appends them to the base as they are.
     */
    const val ACTIVATE_PATH = "/api/v1/license/activate"

    /** The production server. */
    const val PRODUCTION_BASE_URL = "https://licence-api.example"

    /** The activation request body. */
    fun activateBody(
        key: NormalisedKey,
        vin: String,
        vinSource: String,
        deviceId: String,
        deviceName: String,
        appVersion: String,
    ): String = Json.objectOf(
        "key" to key.text,
        "vin" to vin,
        "vinSource" to vinSource,
        "deviceId" to deviceId,
        "deviceName" to deviceName,
        "appVersion" to appVersion,
    )

    /**
     * The check of a saved licence sends the token instead of the key, and no device name.
     */
    fun validateBody(
        token: String,
        vin: String,
        vinSource: String,
        deviceId: String,
        appVersion: String,
    ): String = Json.objectOf(
        "token" to token,
        "vin" to vin,
        "vinSource" to vinSource,
        "deviceId" to deviceId,
        "appVersion" to appVersion,
    )

    /**
     * Read an answer. A 200 is no use without a non-blank token in it.
     *
     * Other statuses are a refusal only for 429, or for 400/401/403 with an error code
     * this build knows; everything else is [ServerAnswer.Unexpected].
     */
    fun classify(status: Int, body: String?): ServerAnswer {
        // json is null when there is no body, so every status falls through to Unexpected or 429.
        val json = body?.let { Json.parseObject(it) }

        if (status == 200) {
            val granted = json
            val token = granted?.string("token")
            // A 200 with a blank or missing token is Unexpected, so Granted always holds a
            // non-blank token.
            if (granted == null || token.isNullOrBlank()) return ServerAnswer.Unexpected(status)
            return ServerAnswer.Granted(token, licenceInfo(granted["license"]))
        }

        // An error code this build does not know gives null here, which makes the answer
        // Unexpected below.
        val error = json?.string("error")?.let { ServerError.ofWire(it) }
        return when {
            // 429 is rate limiting whatever the body says.
            status == 429 -> ServerAnswer.Refused(ServerError.RATE_LIMITED, status)
            // An unknown error code, or a status that is not a refusal, is unexpected.
            error == null -> ServerAnswer.Unexpected(status)
            // A known error code on any other status, such as 500, is still Unexpected.
            status != 400 && status != 401 && status != 403 -> ServerAnswer.Unexpected(status)
            else -> ServerAnswer.Refused(error, status)
        }
    }

    /**
     * Whether the licensing server may be asked at [baseUrl].
     *
     * https is always allowed. Debug builds additionally allow plain http to the
     * emulator's host alias and loopback, and nothing else.
     */
    fun mayUse(baseUrl: String, debugBuild: Boolean): Boolean {
        // A malformed string makes the URI constructor throw, which is read as not usable.
        val uri = try {
            URI(baseUrl)
        } catch (e: Throwable) {
            return false
        }
        // A relative URL or one without a host has a null host and is refused. The host is
        // lowercased so "LOCALHOST" matches.
        val host = uri.host?.lowercase() ?: return false
        // No user info, query or fragment in a base URL.
        if (uri.userInfo != null || uri.query != null || uri.fragment != null) return false

        // The scheme is compared case-insensitively, so "HTTPS" counts as https.
        return when (uri.scheme?.lowercase()) {
            "https" -> true
            // Plain http only in debug builds, and only to local hosts.
            "http" -> debugBuild && host in DEBUG_PLAIN_HOSTS
            else -> false
        }
    }

    /** Joins [base] and [path], dropping trailing slashes from the base. */
    fun url(base: String, path: String): String = "${base.trimEnd('/')}$path"

    /** The `User-Agent`: app name, version name and version code. */
    fun userAgent(versionName: String, versionCode: Int): String = "DriveLab/$versionName ($versionCode)"

    /**
     * A missing or non-object license gives an empty LicenceInfo. For expiresAt, any type other
     * than String or Long gives null.
     */
    private fun licenceInfo(node: Any?): LicenceInfo {
        val o = node as? Map<*, *> ?: return LicenceInfo()
        // expiresAt may come as a string or a number.
        val expiresAt = when (val e = o["expiresAt"]) {
            is String -> e
            is Long -> e.toString()
            else -> null
        }
        return LicenceInfo(
            keyHint = o.string("keyHint"),
            plan = o.string("plan"),
            expiresAt = expiresAt,
            customer = o.string("customer"),
            featureClaim = FeatureClaim.ofAnswer(o["features"]),
        )
    }

    /** Hosts a debug build may reach over plain http: the emulator's host alias and loopback. */
    private val DEBUG_PLAIN_HOSTS = setOf("10.0.2.2", "127.0.0.1", "localhost")
}
