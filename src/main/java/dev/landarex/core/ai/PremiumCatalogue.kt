/*
 * Turns a BrainSchema into the lists the premium model is shown. Each command and each app action
 * gets an id, a Russian description and a slots schema, and each tool gets a name, a description
 * and an args schema. Descriptions come either from fixed texts for each enum value or from the
 * command's own description, recased into a sentence. The private helpers build every schema as a
 * JSON-schema object made of linked maps, so keys keep their insertion order when written out.
 */
package dev.landarex.core.ai

import dev.landarex.core.voice.VoiceIntent
import java.util.Locale

/**
 * Builds the command and tool catalogue for the premium model: ids, descriptions and JSON-schema
 * maps for slots and args. Pure.
 */
object PremiumCatalogue {

    /**
     * Commands come first and app actions follow, and both use the same three keys, so the model
     * sees one flat list.
     */
    fun commands(schema: BrainSchema): List<Map<String, Any?>> =
        schema.commands.map { command ->
            linkedMapOf(
                "id" to command.id,
                "description" to description(command),
                "slots" to slots(command.slots),
            )
        } + schema.appActions.map { kind ->
            linkedMapOf(
                "id" to kind.id,
                "description" to description(kind),
                "slots" to slots(kind),
            )
        }

    /**
     * Tools use the keys name and args where commands use id and slots.
     */
    fun tools(schema: BrainSchema): List<Map<String, Any?>> =
        schema.tools.map { tool ->
            linkedMapOf(
                "name" to tool.id,
                "description" to description(tool),
                "args" to args(tool),
            )
        }

    /**
     * The intent check runs before the slot checks, so a door-lock command gets its fixed text
     * whatever its slot shape.
     */
    fun description(command: AssistantCommand): String =
        when {
            command.intent == VoiceIntent.LOCK_DOORS -> "Запереть машину (только в P)."
            command.slots == SlotShape.WINDOWS_CLOSE ->
                "Закрыть окна: все, передние, задние, водителя или пассажира."
            // Compound commands may also carry a temperature.
            command.slots == SlotShape.COMPOUND -> {
                // Drops any parenthesised tail, so a description "warm up (seats)" gives "warm
                // up"; without " (" the whole text is kept. The period that sentence adds is then
                // removed before the temperature note is appended.
                val action = command.description.substringBefore(" (")
                sentence(action).removeSuffix(".") + "; можно указать температуру."
            }
            else -> sentence(command.description)
        }

    private fun description(kind: AppActionKind): String =
        when (kind) {
            AppActionKind.NAVIGATE -> "Построить маршрут в Яндекс Навигаторе к месту или найти место."
            AppActionKind.PLAY_MUSIC -> "Включить песню или исполнителя на YouTube."
        }

    fun description(tool: AssistantTool): String =
        when (tool) {
            AssistantTool.WEATHER -> "Погода: сейчас, сегодня, вечером, завтра или в день недели; место необязательно (по умолчанию — где машина)."
            AssistantTool.WIKI -> "Краткая справка из Википедии."
            AssistantTool.CLOCK -> "Дата, время или день недели."
            AssistantTool.CALC -> "Счёт: a, op, b. Перевод единиц: value, from, to."
            AssistantTool.DISTANCE -> "Расстояние по прямой от машины до города и запас хода; для «сколько ехать», «хватит ли заряда»."
            AssistantTool.CAR_STATE -> "Цифры машины, которых нет в сводке."
        }

    /**
     * The when is exhaustive over SlotShape, so a new shape fails to compile until it gets a
     * schema here.
     */
    fun slots(shape: SlotShape): Map<String, Any?> = when (shape) {
        SlotShape.NONE -> schema()
        SlotShape.SETPOINT -> schema("number" to integer(AssistantCommands.NUMBER_RANGE_SETPOINT), required = listOf("number"))
        // Uses the same range as SETPOINT, but the number is optional, which matches the note that
        // a compound command may carry a temperature.
        SlotShape.COMPOUND -> schema("number" to integer(AssistantCommands.NUMBER_RANGE_SETPOINT))
        SlotShape.FAN -> schema("number" to integer(AssistantCommands.NUMBER_RANGE_FAN), required = listOf("number"))
        SlotShape.WINDOWS_CLOSE -> schema(
            "windows" to choice(WINDOWS),
            required = listOf("windows"),
        )
        // Only windows is required; percent and amount may both be absent, and the schema does not
        // stop both from being given.
        SlotShape.WINDOWS_OPEN -> schema(
            "windows" to choice(WINDOWS),
            "percent" to integer(AssistantCommands.PERCENT_RANGE),
            "amount" to choice(BrainSchema.AMOUNT_IDS.keys),
            required = listOf("windows"),
        )
    }

    private val WINDOWS = listOf("all", "front", "rear", "driver", "passenger")

    /** Navigation takes a place, music a query; both are required and length-capped by the action. */
    private fun slots(kind: AppActionKind): Map<String, Any?> {
        // Every kind except NAVIGATE takes a query slot.
        val slot = if (kind == AppActionKind.NAVIGATE) "place" else "query"
        return schema(slot to text(kind.maxChars), required = listOf(slot))
    }

    fun args(tool: AssistantTool): Map<String, Any?> = when (tool) {
        AssistantTool.CAR_STATE -> schema("what" to choice(CarFigures.ids), required = listOf("what"))
        // Place is optional here, unlike for DISTANCE; only when is required.
        AssistantTool.WEATHER -> schema("place" to text(PLACE_CHARS), "when" to choice(WeatherWhen.entries.map { it.id }), required = listOf("when"))
        AssistantTool.WIKI -> schema("query" to text(WIKI_QUERY_CHARS), required = listOf("query"))
        AssistantTool.CLOCK -> schema("what" to choice(ClockWhat.entries.map { it.id }), required = listOf("what"))
        // Nothing is required, so the model may fill the a/op/b group, the value/from/to group, or
        // neither; from and to share one unit list.
        AssistantTool.CALC -> {
            val units = choice(CalcUnit.entries.map { it.id })
            schema(
                "a" to number, "op" to choice(CalcOp.entries.map { it.symbol }), "b" to number,
                "value" to number, "from" to units, "to" to units,
            )
        }
        AssistantTool.DISTANCE -> schema("place" to text(PLACE_CHARS), required = listOf("place"))
    }

    private const val PLACE_CHARS = 80

    private const val WIKI_QUERY_CHARS = 120

    private val number = linkedMapOf<String, Any?>("type" to "number")

    /**
     * Bounds are inclusive: a range 1..7 yields minimum 1 and maximum 7.
     */
    private fun integer(range: IntRange) = linkedMapOf<String, Any?>(
        "type" to "integer", "minimum" to range.first, "maximum" to range.last,
    )

    private fun text(max: Int) = linkedMapOf<String, Any?>("type" to "string", "maxLength" to max)

    private fun choice(values: Iterable<String>) =
        linkedMapOf<String, Any?>("type" to "string", "enum" to values.toList())

    /** An object schema that allows no properties beyond the given ones. */
    private fun schema(vararg properties: Pair<String, Any?>, required: List<String> = emptyList()) =
        linkedMapOf<String, Any?>(
            "type" to "object",
            "properties" to linkedMapOf(*properties),
            "required" to required,
            "additionalProperties" to false,
        )

    /**
     * Capitalises only the first character, using the root locale, and appends a period, so
     * "закрыть окна" becomes "Закрыть окна."
     */
    private fun sentence(text: String): String =
        text.replaceFirstChar { it.titlecase(Locale.ROOT) } + "."
}
