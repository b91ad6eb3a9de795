/*
 * Persists the helper's state across restarts in one private SharedPreferences file, mapping each
 * property to one or more keys. Getters turn stored strings back into enums and setup states, and
 * fall back to a default (null, NONE, VALIDATING, NO_ADB or NeverRun) when a key is missing or
 * holds a name that no longer parses. Setters put all of their keys through a single editor and
 * finish with apply(), which returns at once and writes to disk in the background.
 */
package dev.landarex.car

import android.content.Context
import android.content.SharedPreferences

import dev.landarex.core.contribute.ContributionSettings
import dev.landarex.core.helper.HelperChannel
import dev.landarex.core.helper.HelperStartFailure
import dev.landarex.core.helper.HelperStartRecord
import dev.landarex.core.poll.PromotionState
import dev.landarex.core.poll.TransportVerdict
import dev.landarex.core.setup.SetupFailure
import dev.landarex.core.setup.SetupState
import dev.landarex.core.text.Trace

/**
 * Everything the helper tracks across restarts, kept in its own private
 * SharedPreferences file.
 */
class HelperPrefs(context: Context) {

  /**
   * All properties share this one file, so a key renamed below leaves its old value unread rather
   * than migrated.
   */
  private val prefs: SharedPreferences = context.getSharedPreferences("landarex.helper", Context.MODE_PRIVATE)

  var expectedToken: String?
    get() = prefs.getString(KEY_TOKEN, null)
    set(token) {
      // Passing null to putString removes the key, so clearing the token makes the getter return
      // null again.
      prefs.edit().putString(KEY_TOKEN, token).apply()
    }

  var lastStartFailure: HelperStartRecord?
    get() {
    val name = prefs.getString(KEY_FAILURE, null) ?: return null
    // An unknown stored name, for example after an enum constant is renamed, yields no record
    // instead of throwing.
    val reason = try {
      HelperStartFailure.valueOf(name)
    } catch (e: Throwable) {
      return null
    }
    // The time falls back to 0 and the detail to an empty string when only the failure name
    // survived.
    return HelperStartRecord(
      atMillis = prefs.getLong(KEY_FAILURE_AT, 0),
      failure = reason,
      detail = prefs.getString(KEY_FAILURE_DETAIL, "") ?: "",
    )
  }

    set(record) {
    val e = prefs.edit()
    if (record == null) {
      // All three keys go together, so a later failure never inherits a stale time or detail.
      e.remove(KEY_FAILURE).remove(KEY_FAILURE_AT).remove(KEY_FAILURE_DETAIL)
    } else {
      e.putString(KEY_FAILURE, record.failure.name)
        .putLong(KEY_FAILURE_AT, record.atMillis)
        .putString(KEY_FAILURE_DETAIL, record.detail)
    }
    e.apply()
  }

  var lastChannel: HelperChannel
    get() = try {
    // A missing key becomes "", which valueOf rejects, so both absent and unrecognised names end
    // up as NONE.
    HelperChannel.valueOf(prefs.getString(KEY_CHANNEL, null) ?: "")
  } catch (e: Throwable) {
    HelperChannel.NONE
  }

    set(value) {
    prefs.edit().putString(KEY_CHANNEL, value.name).apply()
  }

  /**
   * The phone's side of capability promotion, stored per firmware fingerprint as
   * `verdict:cleanMatches:mismatches`.
   */
  fun promotionState(fingerprint: String): PromotionState {
    // No stored entry, or one that does not split into exactly three parts, yields a default
    // PromotionState.
    val raw = prefs.getString(promotionKey(fingerprint), null) ?: return PromotionState()
    val parts = raw.split(':')
    if (parts.size != 3) return PromotionState()
    return PromotionState(
      verdict = try {
        // Each part falls back on its own: "VALIDATING:4:x" gives cleanMatches 4 and mismatches 0.
        TransportVerdict.valueOf(parts[0])
      } catch (e: Throwable) {
        TransportVerdict.VALIDATING
      },
      cleanMatches = parts[1].toIntOrNull() ?: 0,
      mismatches = parts[2].toIntOrNull() ?: 0,
    )
  }

  fun setPromotionState(fingerprint: String, state: PromotionState) {
    prefs.edit()
      .putString(promotionKey(fingerprint), "${state.verdict.name}:${state.cleanMatches}:${state.mismatches}")
      .apply()
  }

  /**
   * The key holds the fingerprint's hashCode as a decimal number, possibly negative, so its length
   * stays bounded.
   */
  private fun promotionKey(fingerprint: String): String = "promotion:" + fingerprint.hashCode()

  /**
   * The result of the most recent setup run.
   */
  var setupState: SetupState
    get() = when (prefs.getString(KEY_SETUP_KIND, null)) {
    // Only the kind key picks the branch; numeric fields absent from the file read as 0.
    SETUP_OK -> SetupState.Succeeded(
      firmwareFingerprint = prefs.getString(KEY_SETUP_FIRMWARE, "") ?: "",
      appBuildIdentity = prefs.getString(KEY_SETUP_APP, "") ?: "",
      atMillis = prefs.getLong(KEY_SETUP_AT, 0),
      symbolsReported = prefs.getInt(KEY_SETUP_REPORTED, 0),
      symbolsUsable = prefs.getInt(KEY_SETUP_USABLE, 0),
      parametersMatched = prefs.getInt(KEY_SETUP_MATCHED, 0),
      parametersTotal = prefs.getInt(KEY_SETUP_TOTAL, 0),
      deviceIdsRead = prefs.getInt(KEY_SETUP_DEVICES, 0),
    )
    SETUP_FAIL -> SetupState.Failed(
      firmwareFingerprint = prefs.getString(KEY_SETUP_FIRMWARE, "") ?: "",
      atMillis = prefs.getLong(KEY_SETUP_AT, 0),
      reason = try {
        SetupFailure.valueOf(prefs.getString(KEY_SETUP_REASON, "") ?: "")
      } catch (e: Throwable) {
        // An unreadable reason is reported as NO_ADB.
        SetupFailure.NO_ADB
      },
      detail = Trace.read(prefs.getString(KEY_SETUP_DETAIL, null)),
    )
    else -> SetupState.NeverRun
  }

    set(value) {
    val e = prefs.edit()
    // Keys written only by the other outcome stay in the file, but the getter ignores them because
    // it branches on the kind key.
    when (value) {
      is SetupState.Succeeded -> e.putString(KEY_SETUP_KIND, SETUP_OK)
        .putString(KEY_SETUP_FIRMWARE, value.firmwareFingerprint)
        .putString(KEY_SETUP_APP, value.appBuildIdentity)
        .putLong(KEY_SETUP_AT, value.atMillis)
        .putInt(KEY_SETUP_REPORTED, value.symbolsReported)
        .putInt(KEY_SETUP_USABLE, value.symbolsUsable)
        .putInt(KEY_SETUP_MATCHED, value.parametersMatched)
        .putInt(KEY_SETUP_TOTAL, value.parametersTotal)
        .putInt(KEY_SETUP_DEVICES, value.deviceIdsRead)
      is SetupState.Failed -> e.putString(KEY_SETUP_KIND, SETUP_FAIL)
        .putString(KEY_SETUP_FIRMWARE, value.firmwareFingerprint)
        .putLong(KEY_SETUP_AT, value.atMillis)
        .putString(KEY_SETUP_REASON, value.reason.name)
        .putString(KEY_SETUP_DETAIL, value.detail?.line)
      else -> e.remove(KEY_SETUP_KIND)
    }
    e.apply()
  }

  /**
   * A blank stored endpoint reads back as null, and a null endpoint or fingerprint in the setter
   * removes its key.
   */
  var contributionSettings: ContributionSettings
    get() = ContributionSettings(
    enabled = prefs.getBoolean(KEY_CONTRIB_ENABLED, false),
    endpoint = prefs.getString(KEY_CONTRIB_ENDPOINT, null)?.takeIf { it.isNotBlank() },
    lastContributedFingerprint = prefs.getString(KEY_CONTRIB_LAST, null),
  )

    set(value) {
    prefs.edit()
      .putBoolean(KEY_CONTRIB_ENABLED, value.enabled)
      .putString(KEY_CONTRIB_ENDPOINT, value.endpoint)
      .putString(KEY_CONTRIB_LAST, value.lastContributedFingerprint)
      .apply()
  }

  /**
   * These strings are the on-disk key names, so changing one strands the value stored under the
   * old name.
   */
  private companion object {
    const val KEY_TOKEN = "expectedToken"
    const val KEY_FAILURE = "lastFailure"
    const val KEY_FAILURE_AT = "lastFailureAt"
    const val KEY_FAILURE_DETAIL = "lastFailureDetail"
    const val KEY_CHANNEL = "lastChannel"
    const val KEY_SETUP_KIND = "setupKind"
    const val KEY_SETUP_FIRMWARE = "setupFirmware"
    const val KEY_SETUP_APP = "setupApp"
    const val KEY_SETUP_AT = "setupAt"
    const val KEY_SETUP_REPORTED = "setupReported"
    const val KEY_SETUP_USABLE = "setupUsable"
    const val KEY_SETUP_MATCHED = "setupMatched"
    const val KEY_SETUP_TOTAL = "setupTotal"
    const val KEY_SETUP_DEVICES = "setupDevices"
    const val KEY_SETUP_REASON = "setupReason"
    const val KEY_SETUP_DETAIL = "setupDetail"
    const val SETUP_OK = "ok"
    const val SETUP_FAIL = "fail"
    const val KEY_CONTRIB_ENABLED = "contributionEnabled"
    const val KEY_CONTRIB_ENDPOINT = "contributionEndpoint"
    const val KEY_CONTRIB_LAST = "contributionLastFingerprint"
  }
}
