package dev.landarex.helper

import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.SettingValue
import dev.landarex.core.voice.AssistantDefault
import dev.landarex.core.voice.AssistantReadout

/**
 * Assistant/voice-service helpers: the three allow-listed `secure` keys
 * (assistant · voice_interaction_service · voice_recognition_service)
 * as shell settings.
 *
 * A null value means DELETE. A delete is confirmed when the read-back
 * is unset or blank. Allow-list enforcement is [AssistantDefault]'s own
 * test, applied per field so one bad key cannot veto the other two.
 */
internal class AssistantPrivileged(private val commands: CommandRunner) {

    /** `settings get secure <key>`, its first line as the outcome. */
    private fun read(key: String): PrivilegedOutcome {
        val r = commands.run(
            HelperCommands.settingsGet(HelperCommands.Namespace.SECURE, key),
            2000,
        )
        // A failed command is its own outcome. Otherwise the first line, which may be null, is
        // reported as Done.
        return PrivilegedOutcome.ofFailedCommand(r) ?: PrivilegedOutcome.Done(r.firstLine)
    }

    /** The three keys as they currently read. */
    fun readout(): AssistantReadout =
        AssistantReadout(
            assistant = read("assistant"),
            voiceInteractionService = read("voice_interaction_service"),
            voiceRecognitionService = read("voice_recognition_service"),
        )

    /** Write whatever is allowed; each field reports its own outcome. */
    fun write(assistant: String?, voiceInteraction: String?, voiceRecognition: String?): AssistantReadout =
        AssistantReadout(
            assistant = writeOne("assistant", assistant),
            voiceInteractionService = writeOne("voice_interaction_service", voiceInteraction),
            voiceRecognitionService = writeOne("voice_recognition_service", voiceRecognition),
        )

    /**
     * A null value means DELETE. Allow-listing still applies to deletes.
     */
    private fun writeOne(key: String, value: String?): PrivilegedOutcome {
        // A refused key rides the verdict, cut to a bounded length.
        if (!AssistantDefault.isAllowedKey(key)) {
            // The key is cut to NAME_LIMIT (120) characters before it goes into the refusal.
            return PrivilegedOutcome.NotAllowListed("secure ${key.take(NAME_LIMIT)}")
        }
        // Only null deletes. An empty string is a put of "", and it confirms only on a blank
        // read-back.
        return if (value == null) deleteKey(key) else putKey(key, value)
    }

    /**
     * A DELETE confirms by the READ, not the exit code: a row that reads
     * back unset or blank is `Done`, anything else is not read back.
     */
    private fun deleteKey(key: String): PrivilegedOutcome {
        val delete = commands.run(
            HelperCommands.settingsDelete(HelperCommands.Namespace.SECURE, key), 2000,
        )
        PrivilegedOutcome.ofFailedCommand(delete)?.let { return it }
        // The delete's exit status alone settles nothing. This read-back decides.
        val gone = commands.run(
            HelperCommands.settingsGet(HelperCommands.Namespace.SECURE, key), 2000,
        )
        PrivilegedOutcome.ofFailedCommand(gone)?.let { return it }
        val value = SettingValue.read(gone.firstLine)
        // Either test confirms the delete: Unset, or a null, empty or literal `null` line.
        return if (value == SettingValue.Unset || isBlank(gone.firstLine)) {
            PrivilegedOutcome.Done(gone.firstLine)
        } else {
            // "null" is recorded as the expected value of a delete.
            PrivilegedOutcome.NotReadBack("secure $key", "null", gone.firstLine)
        }
    }

    private fun putKey(key: String, value: String): PrivilegedOutcome {
        val put = commands.run(
            HelperCommands.settingsPut(HelperCommands.Namespace.SECURE, key, value), 2000,
        )
        PrivilegedOutcome.ofFailedCommand(put)?.let { return it }
        val read = commands.run(
            HelperCommands.settingsGet(HelperCommands.Namespace.SECURE, key), 2000,
        )
        PrivilegedOutcome.ofFailedCommand(read)?.let { return it }
        return if (confirms(value, read.firstLine)) {
            PrivilegedOutcome.Done(read.firstLine)
        } else {
            PrivilegedOutcome.NotReadBack("secure $key", value, read.firstLine)
        }
    }

    /**
     * Whether a read-back matches what was written: the same text, or
     * the same component in another spelling. A blank read-back
     * confirms an empty write, and nothing else.
     */
    private fun confirms(written: String, read: String?): Boolean {
        // An empty write is confirmed by null, whitespace or literal `null`, and by nothing else.
        if (written.isEmpty()) return isBlank(read)
        if (read == null) return false
        // A read-back of literal `null` or whitespace never confirms a non-empty write. That holds
        // even when the written text was "null" itself.
        val trimmed = read.trim().takeIf { it.isNotEmpty() && it != "null" } ?: return false
        // Beyond exact text, HelperCommands.sameComponent decides whether two spellings name one
        // component.
        return trimmed == written || HelperCommands.sameComponent(trimmed, written)
    }

    /** Null, empty, or the literal `null` that `settings get` prints. */
    private fun isBlank(value: String?): Boolean =
        value == null || value.trim().let { it.isEmpty() || it == "null" }

    private companion object {
        /** Bound on the key text a refusal carries. */
        const val NAME_LIMIT = 120
    }
}
