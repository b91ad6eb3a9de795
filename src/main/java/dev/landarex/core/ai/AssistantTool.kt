/*
 * Lists the tools the dialog assistant can call, each pairing a stable tag id with the prompt line
 * that describes its JSON arguments; ofId turns a tag back into its tool.
 */
package dev.landarex.core.ai

/**
 * Инструменты диалогового ассистента.
 *
 * Значение — стабильный [id] тега (контракт с моделью в промпте) и human-[description]
 * строкой промпта.
 */
enum class AssistantTool(val id: String, val description: String) {
    CAR_STATE(
        "car_state",
        """{"what": …} — цифры машины, которых нет в сводке; what — одно из значений ниже""",
    ),
    WEATHER(
        "weather",
        """{"place": "город", "when": "now|today|tonight|tomorrow|monday…sunday"} — погода; без place — по месту машины""",
    ),
    WIKI(
        "wiki",
        """{"query": "что искать"} — справка из Википедии""",
    ),
    CLOCK(
        "clock",
        """{"what": "date|time|weekday"} — дата, время, день недели""",
    ),
    /**
     * One description covers two argument shapes, arithmetic or unit conversion, so the model
     * picks by which keys it sends.
     */
    CALC(
        "calc",
        """{"a": число, "op": "+|−|×|÷", "b": число} — арифметика; {"value": число, "from": "единица", "to": "единица"} — перевод единиц (km, mi, c, f, kwh_per_100km, km_per_kwh)""",
    ),
    DISTANCE(
        "distance",
        """{"place": "город"} — расстояние по прямой от машины до города и запас хода; для «сколько ехать», «хватит ли заряда»""",
    );

    companion object {
        /**
         * Exact, case-sensitive match on id; an unknown tag yields null.
         */
        fun ofId(id: String): AssistantTool? = entries.firstOrNull { it.id == id }
    }
}
