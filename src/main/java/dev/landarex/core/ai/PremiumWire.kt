package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceIntent
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The premium router's JSON wire format: the request bodies the car sends and the readers for the
 * router's answers.
 *
 * Parsing is STRICT and REFUSES rather than guesses: anything it cannot account for is refused, and
 * the router's refusals are kept as a coded reason plus a short failure text.
 */
object PremiumWire {
    /** The envelope version, sent as `v` and required back on every answer. */
    const val VERSION = 1

    /** A compress request: the talk so far, each turn as a role and its bounded text. */
    fun compressRequest(talk: List<TalkTurn>): String = PremiumJson.write(
        linkedMapOf(
            "v" to VERSION,
            "turns" to talk.map { turn ->
                linkedMapOf("role" to if (turn.driver) "user" else "assistant", "text" to text(turn.text))
            },
        ),
    )

    /** Samples as little-endian 16-bit PCM bytes, at most 240000 samples. */
    fun pcmBytes(samples: ShortArray): ByteArray {
        // Input past 240000 samples is dropped, so the body is at most 480000 bytes.
        val count = minOf(samples.size, 240000)
        val bytes = ByteArray(count * 2)
        for (i in 0 until count) {
            val sample = samples[i].toInt()
            // Low byte first. The arithmetic shift keeps the sign in the high byte, so -2 (0xFFFE)
            // becomes 0xFE then 0xFF.
            bytes[i * 2] = (sample and 0xff).toByte()
            bytes[i * 2 + 1] = (sample shr 8).toByte()
        }
        return bytes
    }

    /** One finished line back. Only a 200 with the current version can carry one, and the line must pass
     *  [DriverBook]'s check. `null` is every case the caller falls back from. */
    fun readCompress(http: PremiumHttp?): String? {
        if (http !is PremiumHttp.Answer || http.status != HTTP_OK) return null
        val root = Json.parseObject(http.text) ?: return null
        // Only a value equal to a boxed Long 1 passes. A Double 1.0 or an Integer 1 does not equal
        // 1L and is refused.
        if (root["v"] != 1L) return null
        return (root["line"] as? String)?.let(DriverBook::checkedLine)
    }

    /** A speech request for one sentence in the given language and voice. */
    fun speakRequest(sentence: String, language: SpeechLanguage, voice: RussianVoice): String = Json.objectOf(
        "text" to sentence,
        "lang" to language.wire,
        "voice" to voice(voice),
    )

    /**
     * One brain turn as the router reads it: up to six past turns whose form still parses, the new
     * transcript, the tool exchanges and the car's context. Heard lines, the driver context and a
     * profile question ride along only when present.
     */
    fun turnRequest(
        request: BrainRequest,
        app: PremiumApp,
        now: ZonedDateTime,
    ): String {
        val turns = ArrayList<Any?>()
        // Six are taken before parsing. A past turn whose assistant text is not a JSON object is
        // dropped along with its driver line, so pairs stay whole and fewer than six may go up.
        for (turn in request.history.takeLast(6)) {
            val form = Json.parseObject(turn.assistant) ?: continue
            turns.add(linkedMapOf("role" to "user", "text" to text(turn.driver)))
            turns.add(linkedMapOf("role" to "assistant", "form" to form))
        }
        // The new transcript goes after the history and before this turn's tool exchanges, so the
        // router reads them in the order they happened.
        turns.add(linkedMapOf("role" to "user", "text" to text(request.transcript)))
        for (exchange in request.exchanges) {
            turns.add(linkedMapOf("role" to "assistant", "form" to Json.parseObject(exchange.raw)))
            turns.add(
                linkedMapOf(
                    "role" to "tool",
                    "name" to exchange.tool.id,
                    "result" to exchange.result.text,
                ),
            )
        }
        val wire = linkedMapOf<String, Any?>(
            "v" to VERSION,
            "app" to linkedMapOf("versionName" to app.versionName, "versionCode" to app.versionCode),
            "lang" to request.language.wire,
            "now" to NOW.format(now),
            "weekday" to ClockTool.run(ClockWhat.WEEKDAY, now.toLocalDateTime()).text,
            "car" to text(request.carSummary),
            "tools" to PremiumCatalogue.tools(request.schema),
            "commands" to PremiumCatalogue.commands(request.schema),
            "turns" to turns,
        )
        // An empty list sends no `heard` key at all, rather than an empty array.
        if (request.heard.isNotEmpty()) {
            wire["heard"] = request.heard.map { heard ->
                linkedMapOf("lang" to heard.lang, "text" to text(heard.text))
            }
        }
        // `about` and `memory` are sent together or not at all.
        request.driver?.let { driver ->
            wire["about"] = driver.about
            wire["memory"] = driver.memory
        }
        request.profileAsk?.let { ask -> wire["profile_ask"] = ask.wire }
        return PremiumJson.write(wire)
    }

    /** What a hearing can come back as: the heard [Lines], or a [Failed] hearing with its reason. */
    sealed interface Hearing {
        data class Lines(val lines: List<HeardLine>) : Hearing

        data class Failed(val reason: AssistantFallback, val failure: String) : Hearing
    }

    /** Only a 200 with the current version is read. One malformed row refuses the whole hearing, and
     *  blank lines are dropped. */
    fun readHear(answer: PremiumHttp): Hearing {
        return when (answer) {
            is PremiumHttp.NoAnswer ->
                Hearing.Failed(AssistantFallback.SERVER, noAnswer(answer))
            is PremiumHttp.Answer -> {
                if (answer.status != HTTP_OK) {
                    val refusal = refused(answer)
                    return Hearing.Failed(refusal.reason, "hear: ${refusal.failure}")
                }
                val failure = Hearing.Failed(AssistantFallback.INVALID_OUTPUT, BAD_HEARING)
                val root = Json.parseObject(answer.text) ?: return failure
                if (root["v"] != 1L) return failure
                val rows = root["heard"] as? List<*> ?: return failure
                // An empty `heard` is refused. A list whose rows are all blank passes these checks and
                // still yields [Hearing.Lines] with no lines.
                if (rows.isEmpty()) return failure
                val lines = rows.map { raw ->
                    val row = raw as? Map<String, Any?> ?: return failure
                    // A language outside [BrainSchema.SAY_LANGS] counts as a malformed row.
                    val lang = (row["lang"] as? String)?.takeIf(BrainSchema.SAY_LANGS::contains)
                        ?: return failure
                    HeardLine(lang, row["text"] as? String ?: return failure)
                }.filter { it.text.isNotBlank() }
                Hearing.Lines(lines)
            }
        }
    }

    /**
     * Map a router answer to one brain turn. A missing or refused answer fails; a body that is not
     * JSON, carries another version or has no form is invalid; a valid form is settled with the
     * router's trust.
     */
    fun readTurn(
        answer: PremiumHttp,
        schema: BrainSchema,
    ): BrainReply = when (answer) {
        is PremiumHttp.NoAnswer ->
            BrainReply.Failed(AssistantFallback.SERVER, failure = noAnswer(answer))
        is PremiumHttp.Answer -> {
            if (answer.status != HTTP_OK) refused(answer) else {
                val text = answer.text
                val root = Json.parseObject(text)
                    ?: return BrainReply.Invalid(
                        SchemaResult.Invalid(SchemaError.NOT_JSON),
                        text,
                        BrainStats(),
                    )
                // Usage is read before the version check, so an invalid answer still reports its
                // token counts.
                val stats = stats(root)
                if (root["v"] != 1L) {
                    // A version we were never built against cannot be believed as tools or as a
                    // form; falling back here is the whole point of carrying it.
                    BrainReply.Invalid(
                        SchemaResult.Invalid(SchemaError.OUT_OF_RANGE, "v"),
                        text,
                        stats,
                    )
                } else {
                    val form = root["form"] as? Map<String, Any?>
                        ?: return BrainReply.Invalid(
                            SchemaResult.Invalid(SchemaError.NO_FORM),
                            text,
                            stats,
                        )
                    // The form that passed is written again for the caller, and the raw body is
                    // not passed on.
                    when (val checked = schema.check(form, true)) {
                        is SchemaResult.Invalid -> BrainReply.Invalid(checked, text, stats)
                        is SchemaResult.Valid -> BrainReply.Output(
                            settled(checked.output, trustOf(root)),
                            PremiumJson.write(form),
                            stats,
                        )
                    }
                }
            }
        }
    }

    private fun stats(root: Map<String, Any?>): BrainStats {
        // A missing `usage` object, or a count that is not a Long, counts as zero tokens.
        val usage = root["usage"] as? Map<*, *> ?: return BrainStats()
        return BrainStats(
            (usage["inTokens"] as? Long)?.toInt() ?: 0,
            (usage["outTokens"] as? Long)?.toInt() ?: 0,
        )
    }

    /** A proposal takes the router's trust; its suggestion is dropped when either one is a full-power intent. */
    private fun settled(
        output: BrainOutput,
        trust: Double?,
    ): BrainOutput {
        if (output !is BrainOutput.Propose) return output
        val suggestion = output.suggestion
        // With no suggestion the second test is `null in FULL_POWER`, which is false.
        val fullPower = output.proposal.intent in FULL_POWER || suggestion?.intent in FULL_POWER
        // The trust is always replaced, even with `null`, so the proposal keeps no trust of its
        // own.
        return output.copy(
            output.proposal.copy(trust = trust),
            if (fullPower) null else suggestion,
        )
    }

    /** A sane trust arrives; an absent or out-of-range one is left SILENT rather than invented. */
    private fun trustOf(root: Map<String, Any?>): Double? {
        val trust = (root["trust"] as? Number)?.toDouble() ?: return null
        // Both ends are allowed, so 0.0 and 1.0 are kept and 1.5 becomes `null`. NaN fails the
        // range check and also becomes `null`.
        return if (trust in 0.0..1.0) trust else null
    }

    private fun noAnswer(answer: PremiumHttp.NoAnswer) = "no answer: ${answer.why}"

    /**
     * A refusal as a failure: the HTTP status plus the router's `error` code when it is short enough
     * to show. A 429 with the `cap` code is its own reason.
     */
    private fun refused(answer: PremiumHttp.Answer): BrainReply.Failed {
        // A body that is not JSON, or that has no short string `error`, leaves just the status, as
        // in "HTTP 503".
        val error = (Json.parseObject(answer.text)?.get("error") as? String)
            ?.takeIf { it.length <= MAX_CODE }
        val status = answer.status
        val failure = "HTTP $status" + (error?.let { " $it" } ?: "")
        // Only status 429 together with code `cap` gives SERVER_CAP, with the failure "HTTP 429
        // cap". Any other 429 is plain SERVER.
        val capped = status == HTTP_TOO_MANY && error == CAP
        return BrainReply.Failed(
            reason = if (capped) AssistantFallback.SERVER_CAP else AssistantFallback.SERVER,
            failure = failure,
        )
    }

    /**
     * The `when` is exhaustive, so a new [RussianVoice] does not compile until it is given a wire
     * name here.
     */
    fun voice(voice: RussianVoice): String = when (voice) {
        RussianVoice.BABENKO_ALENA -> "alena"
        RussianVoice.KALINICHENKO_ELENA -> "elena"
        RussianVoice.KORNEVA_NATALIA -> "natalia"
    }

    /** Driver-supplied strings are DATA but still bounded before they leave the car. */
    private fun text(value: String): String = value.trim().take(MAX_TEXT)

    /** Longest driver text sent up. */
    const val MAX_TEXT = 500

    private const val MAX_CODE = 40 // Do not echo an absurd code
    private const val CAP = "cap"
    private const val HTTP_OK = 200
    private const val HTTP_TOO_MANY = 429
    private const val BAD_HEARING = "hear: bad body"
    /**
     * `xxx` writes the offset as +03:00, and writes +00:00 rather than Z at UTC.
     */
    private val NOW: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ROOT)

    /** Intents whose proposal goes out without a suggestion. */
    private val FULL_POWER = setOf(VoiceIntent.MAX_HEATING, VoiceIntent.MAX_COOLING)
}
