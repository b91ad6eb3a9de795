package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.safety.WindowSet
import dev.landarex.core.voice.WindowAmountWord

/**
 * The output contract: what a valid model reply looks like, checked key
 * by key. Every reply takes one of four forms:
 *
 *   { say: text }               conversation
 *   { propose: intent, slots }  an act on the car, or an app action
 *   { call: tool, args }        a read through one of the enabled tools
 *   { remember: field, value }  a fact about the user; accepted only
 *                               when the caller allows it
 *
 * Car intents come from the [AssistantCommand] list passed in, so the
 * model can only propose a command that list knows. [AppActionKind]s are
 * accepted in `propose` as well, but only those listed in [appActions].
 *
 * Unknown keys, values outside an enum and numbers outside a range are
 * rejected rather than repaired.
 */
class BrainSchema(
    val commands: List<AssistantCommand>,
    /** Tools the model may call; all of them by default. */
    val tools: List<AssistantTool> = AssistantTool.entries,
    val appActions: List<AppActionKind> = emptyList(),
) {
    /**
     * If two commands share an id, the later one replaces the earlier.
     */
    private val byId: Map<String, AssistantCommand> = buildMap {
        for (c in commands) put(c.id, c)
    }

    /**
     * This is thrown only inside this class and is always caught in check(). The field is empty
     * when no single key is at fault.
     */
    class Reject(val error: SchemaError, val field: String = "") : RuntimeException(error.name)

    fun parse(raw: String): SchemaResult {
        /**
         * Surrounding whitespace is trimmed first. Any reply that does not parse to a JSON object
         * becomes NOT_JSON.
         */
        val root = Json.parseObject(raw.trim())
            ?: return SchemaResult.Invalid(SchemaError.NOT_JSON)
        return check(root)
    }

    fun check(root: Map<String, Any?>, allowRemember: Boolean = false): SchemaResult =
        try {
            val output = when {
                "say" in root -> say(root, allowRemember)
                "call" in root -> call(root)
                "propose" in root -> propose(root, allowRemember)
                // The order of these branches matters when a reply carries keys from more than one
                // form. Such a reply goes to the first matching branch, and that branch's key
                // check then rejects the other key as UNEXPECTED_KEY, so forms never combine.
                // Without allowRemember, a `remember` reply falls through to NO_FORM.
                allowRemember && "remember" in root -> remember(root)
                else -> throw Reject(SchemaError.NO_FORM)
            }
            SchemaResult.Valid(output)
        } catch (r: Reject) {
            SchemaResult.Invalid(r.error, r.field)
        }

    private fun say(m: Map<String, Any?>, allowLang: Boolean): BrainOutput.Say {
        // `lang` is accepted only when the caller allows `remember`; otherwise it is an unexpected
        // key.
        keys(m, setOf("say"), if (allowLang) setOf("lang") else emptySet())
        val s = m["say"] as? String ?: throw Reject(SchemaError.NOT_STRING, "say")
        if (s.isBlank()) throw Reject(SchemaError.EMPTY, "say")
        // Long enough for a few sentences, not for a paragraph.
        if (s.length > MAX_SAY) throw Reject(SchemaError.TOO_LONG, "say")
        // `lang` is optional, but if present it must be one of SAY_LANGS.
        val lang = m["lang"]?.let { v ->
            str(v, "lang").takeIf { it in SAY_LANGS } ?: throw Reject(SchemaError.NOT_IN_ENUM, "lang")
        }
        return BrainOutput.Say(s, lang)
    }

    /**
     * An id that is an AppActionKind but not listed in appActions is not rejected here. It falls
     * through and must then match a car command id, or it fails as NOT_IN_ENUM.
     */
    private fun propose(m: Map<String, Any?>, allowLang: Boolean): BrainOutput {
        // An app action travels in `propose` too.
        AppActionKind.ofId(m["propose"] as? String ?: "")
            ?.takeIf { it in appActions }
            ?.let { return act(it, m, allowLang) }
        keys(m, setOf("propose", "slots"), if (allowLang) setOf("suggest", "lang") else setOf("suggest"))
        val main = proposal(m["propose"], m["slots"])
        val suggestion = m["suggest"]?.let { v ->
            obj(v, "suggest").let {
                keys(it, setOf("command", "slots"))
                // A suggestion goes through proposal(), so it can only name a car command, never
                // an app action.
                proposal(it["command"], it["slots"])
            }
        }
        return BrainOutput.Propose(main, suggestion)
    }

    /**
     * A play or a route. The target rides in `place` for a route and in
     * `query` for a play, and is checked for presence, emptiness and
     * length only - whether it names anything is left to the player or
     * the maps app.
     */
    private fun act(
        kind: AppActionKind,
        m: Map<String, Any?>,
        allowLang: Boolean,
    ): BrainOutput.Act {
        // An app action takes no suggestion.
        keys(m, setOf("propose", "slots"), if (allowLang) setOf("lang") else emptySet())
        val slots = obj(m["slots"], "slots")
        // NAVIGATE reads `place`; every other kind reads `query`.
        val field = if (kind == AppActionKind.NAVIGATE) "place" else "query"
        keys(slots, setOf(field))
        // The target is trimmed before the checks, so surrounding whitespace neither fills the
        // emptiness test nor counts toward maxChars. The trimmed text is what gets returned.
        val target = str(slots[field], field).trim()
        if (target.isEmpty()) throw Reject(SchemaError.EMPTY, field)
        if (target.length > kind.maxChars) throw Reject(SchemaError.TOO_LONG, field)
        return BrainOutput.Act(
            if (kind == AppActionKind.NAVIGATE) AppAction.Navigate(target)
            else AppAction.PlayMusic(target),
        )
    }

    private fun remember(m: Map<String, Any?>): BrainOutput.Remember {
        keys(m, setOf("remember"))
        val payload = obj(m["remember"], "remember")
        keys(payload, setOf("field", "value"))
        val field = ProfileField.ofWire(str(payload["field"], "field"))
            ?: throw Reject(SchemaError.NOT_IN_ENUM, "field")
        val value = str(payload["value"], "value")
        if (value.isBlank()) throw Reject(SchemaError.EMPTY, "value")
        return BrainOutput.Remember(field, value)
    }

    private fun call(m: Map<String, Any?>): BrainOutput.Call {
        keys(m, setOf("call", "args"))
        val id = m["call"] as? String ?: throw Reject(SchemaError.NOT_STRING, "call")
        // A known tool that is not enabled is refused the same way as an unknown id. The reported
        // field is the id itself, not "call".
        val tool = AssistantTool.ofId(id)?.takeIf { it in tools }
            ?: throw Reject(SchemaError.NOT_IN_ENUM, id)
        val args = obj(m["args"], "args")
        val typed: ToolArgs = when (tool) {
            AssistantTool.WEATHER -> {
                // `when` is required and `place` is optional.
                keys(args, setOf("when"), setOf("place"))
                ToolArgs.Weather(
                    place = args["place"]?.let { short(it, "place") },
                    time = str(args["when"], "when").let { WeatherWhen.ofId(it) }
                        ?: throw Reject(SchemaError.NOT_IN_ENUM, "when"),
                )
            }
            AssistantTool.WIKI -> {
                keys(args, setOf("query"))
                ToolArgs.Wiki(short(args["query"], "query"))
            }
            AssistantTool.DISTANCE -> {
                keys(args, setOf("place"))
                ToolArgs.Distance(short(args["place"], "place"))
            }
            AssistantTool.CLOCK -> {
                keys(args, setOf("what"))
                ToolArgs.Clock(ClockWhat.ofId(str(args["what"], "what")) ?: throw Reject(SchemaError.NOT_IN_ENUM, "what"))
            }
            AssistantTool.CAR_STATE -> {
                keys(args, setOf("what"))
                val w = str(args["what"], "what")
                ToolArgs.CarState(w.takeIf { CarFigures.isFigure(it) } ?: throw Reject(SchemaError.NOT_IN_ENUM, "what"))
            }
            AssistantTool.CALC -> {
                // The presence of `op` alone selects arithmetic; any other args are checked as a
                // unit conversion.
                if ("op" in args) {
                    keys(args, setOf("a", "op", "b"))
                    ToolArgs.Arithmetic(
                        number(args["a"], "a"),
                        CalcOp.ofSymbol(str(args["op"], "op")) ?: throw Reject(SchemaError.NOT_IN_ENUM, "op"),
                        number(args["b"], "b"),
                    )
                } else {
                    keys(args, setOf("value", "from", "to"))
                    ToolArgs.Convert(
                        number(args["value"], "value"),
                        CalcUnit.ofId(str(args["from"], "from")) ?: throw Reject(SchemaError.NOT_IN_ENUM, "from"),
                        CalcUnit.ofId(str(args["to"], "to")) ?: throw Reject(SchemaError.NOT_IN_ENUM, "to"),
                    )
                }
            }
        }
        return BrainOutput.Call(tool, typed)
    }

    /** A free string a tool searches for: present, non-blank, bounded. */
    private fun short(v: Any?, name: String): String {
        val s = str(v, name)
        if (s.isBlank() || s.length > MAX_SHORT) throw Reject(SchemaError.TOO_LONG, name)
        return s
    }

    /** JSON numbers arrive as Long or Double; a non-finite Double is refused. */
    private fun number(v: Any?, name: String): Double =
        when (v) {
            is Long -> v.toDouble()
            is Double -> v.takeIf { it.isFinite() } ?: throw Reject(SchemaError.NOT_NUMBER, name)
            else -> throw Reject(SchemaError.NOT_NUMBER, name)
        }

    private fun proposal(intentVal: Any?, slotsVal: Any?): Proposal {
        val id = str(intentVal, "command")
        // The reported field is the unknown id, not "command".
        val command = byId[id] ?: throw Reject(SchemaError.NOT_IN_ENUM, id)
        val slots = obj(slotsVal, "slots")
        val s = command.slots
        val typed = when (s) {
            SlotShape.NONE -> {
                keys(slots, emptySet())
                ProposalSlots()
            }
            SlotShape.COMPOUND -> {
                keys(slots, emptySet(), setOf("number"))
                ProposalSlots(
                    number = slots["number"]?.let {
                        // An optional number passes if it fits either the fan range or the
                        // setpoint range.
                        int(it, "number", AssistantCommands.NUMBER_RANGE_FAN,
                            AssistantCommands.NUMBER_RANGE_SETPOINT)
                    },
                )
            }
            SlotShape.SETPOINT -> {
                keys(slots, setOf("number"))
                ProposalSlots(number = int(slots["number"], "number",
                    AssistantCommands.NUMBER_RANGE_SETPOINT))
            }
            SlotShape.FAN -> {
                keys(slots, setOf("number"))
                ProposalSlots(number = int(slots["number"], "number",
                    AssistantCommands.NUMBER_RANGE_FAN))
            }
            SlotShape.WINDOWS_CLOSE -> {
                keys(slots, setOf("windows"))
                ProposalSlots(windows = windows(slots["windows"]))
            }
            SlotShape.WINDOWS_OPEN -> {
                keys(slots, setOf("windows"), setOf("percent", "amount"))
                // `percent` and `amount` exclude each other. The conflict is reported under
                // `percent`.
                if ("percent" in slots && "amount" in slots) {
                    throw Reject(SchemaError.CONFLICT, "percent")
                }
                ProposalSlots(
                    windows = windows(slots["windows"]),
                    percent = slots["percent"]?.let {
                        int(it, "percent", AssistantCommands.PERCENT_RANGE)
                    },
                    amount = slots["amount"]?.let {
                        // Only the wire ids in AMOUNT_IDS are accepted.
                        AMOUNT_IDS[str(it, "amount")]
                            ?: throw Reject(SchemaError.NOT_IN_ENUM, "amount")
                    },
                )
            }
        }
        return Proposal(command.intent, typed)
    }

    private fun obj(v: Any?, name: String): Map<String, Any?> =
        @Suppress("UNCHECKED_CAST")
        (v as? Map<String, Any?>) ?: throw Reject(SchemaError.NOT_OBJECT, name)

    private fun str(v: Any?, name: String): String =
        v as? String ?: throw Reject(SchemaError.NOT_STRING, name)

    private fun windows(v: Any?): WindowSet =
        AssistantCommands.WINDOW_SET_IDS[str(v, "windows")] ?: throw Reject(SchemaError.NOT_IN_ENUM, "windows")

    private fun int(v: Any?, name: String, vararg ranges: IntRange): Int {
        // JSON integers normalize to Long; a decimal is not an integer here.
        val n = v as? Long ?: throw Reject(SchemaError.NOT_INTEGER, name)
        // The range is compared in Long before narrowing, so an oversized number cannot wrap into
        // range. For example, 4294967318 would become 22 after toInt(), but here it is rejected as
        // OUT_OF_RANGE.
        if (ranges.none { n in it.first.toLong()..it.last.toLong() })
            throw Reject(SchemaError.OUT_OF_RANGE, name)
        // This is in Int range because it lies inside one of the IntRanges checked above.
        return n.toInt()
    }

    private fun keys(m: Map<String, Any?>, required: Set<String>, optional: Set<String> = emptySet()) {
        for (k in required) if (k !in m) throw Reject(SchemaError.MISSING_KEY, k)
        // Missing keys are checked first, so a reply with both faults reports MISSING_KEY.
        for (k in m.keys) if (k !in required && k !in optional) throw Reject(SchemaError.UNEXPECTED_KEY, k)
    }

    companion object {
        /** A spoken answer, not an essay. Generous against honest length, small enough to refuse a wall of text. */
        const val MAX_SAY = 400

        /**
         * What a string slot may contain. Generous against any real
         * request, small enough to refuse a wall of text.
         */
        const val MAX_SHORT = 120

        /** Languages a spoken answer may declare. */
        val SAY_LANGS = setOf("ru", "hy", "en")

        /** Wire ids of the amount words a window slot accepts. */
        val AMOUNT_IDS = mapOf(
            "half" to WindowAmountWord.HALF,
            "vent" to WindowAmountWord.VENT,
        )
    }
}
