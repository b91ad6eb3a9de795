package dev.landarex.core.ai

import java.util.Locale
import kotlin.math.roundToLong

/**
 * Исполнитель встроенных инструментов калькулятора.
 *
 * Детерминированно, на устройстве, без сети: арифметика и перевод единиц. Ошибки — отказ
 * [ToolFailure.BAD_ARGUMENT], не выброс: повреждённый аргумент не валит ассистента, а честно
 * сообщает причину.
 */
object CalcTool {

    /** Число без «хвоста»: 65.0 → «65», 65.25 → «65,25». Десятичная запятая — русский вариант. */
    fun number(value: Double): String {
        // An overflowed result such as a huge product shows as "?" instead of "Infinity".
        if (value.isInfinite() || value.isNaN()) return "?"
        // Спасаем точность накопленного шума плавающей точки (0.1 + 0.2): 2 знака и запятая.
        val rounded = Math.round(value * 100) / 100.0
        // Whole values print with no fraction: 65.0 → "65".
        return if (kotlin.math.abs(rounded - rounded.roundToLong()) < 1e-9) {
            rounded.roundToLong().toString()
        } else {
            // Locale.ROOT guarantees a '.' separator before it is swapped for a comma. Zeros are
            // trimmed before the dot, so "65.20" → "65,2".
            String.format(Locale.ROOT, "%.2f", rounded).trimEnd('0').trimEnd('.').replace('.', ',')
        }
    }

    /** Подпись единицы в ответе. */
    private fun unitWord(unit: CalcUnit): String = when (unit) {
        CalcUnit.KM -> "км"
        CalcUnit.MI -> "миль"
        CalcUnit.C -> "°C"
        CalcUnit.F -> "°F"
        CalcUnit.KWH_PER_100KM -> "кВт·ч на 100 км"
        CalcUnit.KM_PER_KWH -> "км на кВт·ч"
    }

    /**
     * Tool calls that are neither arithmetic nor conversion are refused, not thrown.
     */
    fun run(args: ToolArgs): ToolResult = when (args) {
        is ToolArgs.Arithmetic -> arithmetic(args)
        is ToolArgs.Convert -> convert(args)
        else -> ToolResult.failed(ToolFailure.BAD_ARGUMENT)
    }

    private fun arithmetic(call: ToolArgs.Arithmetic): ToolResult {
        val result = when (call.op) {
            CalcOp.PLUS -> call.a + call.b
            CalcOp.MINUS -> call.a - call.b
            CalcOp.TIMES -> call.a * call.b
            CalcOp.DIVIDE -> {
                // -0.0 == 0.0 also holds here, so division never yields Infinity.
                if (call.b == 0.0) {
                    return ToolResult.failed(ToolFailure.BAD_ARGUMENT, "на ноль делить нельзя")
                }
                call.a / call.b
            }
        }
        // Operands are echoed through number() too, so they show rounded to 2 decimals.
        return ToolResult.ok("${number(call.a)} ${call.op.symbol} ${number(call.b)} = ${number(result)}")
    }

    /** Перевод по таблице; пара единиц вне таблицы = честный отказ. */
    private fun convert(call: ToolArgs.Convert): ToolResult {
        val converted = convertValue(call.value, call.from, call.to)
            ?: return ToolResult.failed(ToolFailure.BAD_ARGUMENT, "эти единицы не переводятся друг в друга")
        return ToolResult.ok("${number(call.value)} ${unitWord(call.from)} = ${number(converted)} ${unitWord(call.to)}")
    }

    /**
     * Table-driven перевод [value] единиц [from] → [to] — чистая функция. Пара вне таблицы или
     * расход, равный нулю → null (честный отказ у вызывающего).
     * Расход двунаправленный: кВт·ч на 100 км ↔ км на кВт·ч.
     */
    fun convertValue(value: Double, from: CalcUnit, to: CalcUnit): Double? {
        // Same unit returns the value unchanged, including 0 consumption.
        if (from == to) return value
        return when (from to to) {
            CalcUnit.KM to CalcUnit.MI -> value / KM_PER_MILE
            CalcUnit.MI to CalcUnit.KM -> value * KM_PER_MILE
            // For example, 100 °C → 100 × 1.8 + 32 = 212 °F.
            CalcUnit.C to CalcUnit.F -> value * F_PER_C + F_ZERO
            CalcUnit.F to CalcUnit.C -> (value - F_ZERO) / F_PER_C
            CalcUnit.KWH_PER_100KM to CalcUnit.KM_PER_KWH,
            CalcUnit.KM_PER_KWH to CalcUnit.KWH_PER_100KM,
            -> if (value == 0.0) null else HUNDRED / value
            else -> null
        }
    }

    /** 1 миля = 1.609344 км (точное определение). */
    private const val KM_PER_MILE = 1.609344

    private const val F_PER_C = 9.0 / 5.0
    private const val F_ZERO = 32.0
    private const val HUNDRED = 100.0
}
