/*
 * Turns a spoken Russian transcript into a ParsedCommand. match normalises and splits the text,
 * drops unk tokens, and hands the words to corrected, which splits them around the last correction
 * word and calls matchWords on the part it keeps. matchWords scores the canonical remainder
 * against every phrase built from RULES and keeps the best phrase at or above FLOOR. It then
 * rewrites that intent through off and on counterparts, the heater rules, the heard air direction
 * and a chain of slot functions driven by door, side, window, shade, boot and mirror words.
 * Conflicting, negated or vague wording raises the unsure flag rather than dropping the command,
 * and vocabulary lists every word the grammar can use.
 */
package dev.landarex.core.voice

import dev.landarex.core.safety.WindowSet
import java.util.TreeSet

/**
 * On-device voice command grammar: free-form Russian → [ParsedCommand], from the Russian phrase
 * lists recognised for each [VoiceIntent].
 *
 * The matcher canonicalises the utterance ([RussianText.canonical]) and
 * compares it against a phrase table by similarity, then lets the
 * modifier words (sides, on / off, auto, fold / unfold) settle which
 * exact command was meant.
 */
object VoiceGrammar {

    /** "A/C" as spoken, split into two tokens. */
    private const val AIR_CON_FIRST = "эй"
    /**
     * saysAirCon needs both this token and AIR_CON_FIRST somewhere in the words; they need not be
     * adjacent or in order.
     */
    private const val AIR_CON_SECOND = "си"

    /**
     * Lowest best similarity that matchWords accepts: a best score of 0.30 returns null, while
     * 0.34 or more goes on to build a command.
     */
    const val FLOOR: Double = 0.34

    private const val MIN_NAME_LETTERS = 3

    private const val NOT = "не"

    const val UNKNOWN_TOKEN = "unk"

    /**
     * Phrase order matters: matchWords replaces its best candidate only on a strictly higher
     * score, so when two phrases tie, the one listed earlier here wins. Some phrases sit under
     * more than one intent in spirit (for example fan, blow and max-cooling wordings share "на"),
     * and the slot functions in matchWords settle those cases.
     */
    private val RULES: List<IntentPhrases> = listOf(
        // ── Readbacks / informational ──
        IntentPhrases(VoiceIntent.STATE_OF_CHARGE, listOf("сколько заряда", "какой заряд", "сколько процентов", "уровень заряда", "заряд батареи")),
        IntentPhrases(VoiceIntent.REMAINING_RANGE, listOf("на сколько хватит", "какой запас хода", "сколько километров осталось", "далеко ли уеду", "запас хода")),
        IntentPhrases(VoiceIntent.CHARGING_STATUS, listOf("заряжается ли", "идет ли зарядка", "машина заряжается", "статус зарядки")),
        IntentPhrases(VoiceIntent.CABIN_TEMPERATURE, listOf("какая температура в салоне", "сколько градусов в салоне", "тепло ли в машине", "температура в салоне")),
        IntentPhrases(VoiceIntent.OUTSIDE_TEMPERATURE, listOf("какая температура на улице", "сколько градусов на улице", "температура за бортом", "сколько на улице")),
        IntentPhrases(VoiceIntent.SETPOINT_READBACK, listOf("какая температура задана", "на сколько выставлен климат", "какая уставка", "что задано на климате")),
        IntentPhrases(VoiceIntent.FAN_READBACK, listOf("какой уровень вентилятора", "какая скорость вентилятора", "на сколько вентилятор")),
        IntentPhrases(VoiceIntent.CLOSED_STATUS, listOf("все ли закрыто", "машина закрыта", "двери закрыты", "все закрыто и заперто")),
        IntentPhrases(VoiceIntent.TYRE_STATUS, listOf("какое давление в шинах", "проверь шины", "давление в колесах", "как шины")),
        IntentPhrases(VoiceIntent.BATTERY_TEMPERATURE, listOf("какая температура батареи", "батарея не горячая", "температура аккумулятора", "горячая ли батарея")),
        IntentPhrases(VoiceIntent.CAPABILITIES, listOf("что ты умеешь", "что ты можешь", "какие команды", "помощь")),

        // ── Climate on/off ──
        IntentPhrases(VoiceIntent.CLIMATE_ON, listOf("включи климат", "включи кондиционер", "включи обогрев", "запусти климат", "включи печку")),
        IntentPhrases(VoiceIntent.CLIMATE_OFF, listOf("выключи климат", "выключи кондиционер", "отключи климат", "выключи обогрев", "выключи печку", "останови климат")),

        // ── Setpoint / relative temperature ──
        IntentPhrases(VoiceIntent.SET_TEMPERATURE, listOf("поставь температуру", "установи температуру", "сделай температуру", "задай градусов", "температуру на")),
        IntentPhrases(VoiceIntent.WARMER, listOf("сделай теплее", "теплее", "погрей", "прибавь температуру", "повыше температуру")),
        IntentPhrases(VoiceIntent.COOLER, listOf("сделай прохладнее", "прохладнее", "холоднее", "убавь температуру", "пониже температуру")),

        // ── Fan ──
        IntentPhrases(VoiceIntent.SET_FAN, listOf("поставь вентилятор", "установи обдув", "скорость вентилятора на", "вентилятор на", "мощность кондиционера на", "мощность обдува на", "сила обдува на", "скорость обдува на", "обдув на", "мощность на", "кондиционер на")),
        IntentPhrases(VoiceIntent.FAN_UP, listOf("прибавь обдув", "сильнее обдув", "больше вентилятор", "прибавь вентилятор", "сильнее вентилятор")),
        IntentPhrases(VoiceIntent.FAN_DOWN, listOf("убавь обдув", "слабее обдув", "меньше вентилятор", "тише вентилятор", "убавь вентилятор", "слабее вентилятор")),

        // ── Recirculation (outside air) ──
        IntentPhrases(VoiceIntent.RECIRCULATION_ON, listOf("включи рециркуляцию", "закрой забор воздуха", "внутренний воздух")),
        IntentPhrases(VoiceIntent.RECIRCULATION_OFF, listOf("выключи рециркуляцию", "открой забор воздуха", "наружный воздух")),

        // ── Defrost ──
        IntentPhrases(VoiceIntent.FRONT_DEFROST_ON, listOf("включи обдув лобового", "включи обогрев лобового", "включи переднюю печку стекла", "убери запотевание", "запотели стекла", "обогрей стекло", "обогрев стекла", "включи обогрев стекла", "стекла запотели ничего не видно", "ничего не видно", "запотело стекло", "стекла потеют")),
        IntentPhrases(VoiceIntent.FRONT_DEFROST_OFF, listOf("выключи обдув лобового", "выключи обогрев лобового", "выключи обогрев стекла")),
        IntentPhrases(VoiceIntent.REAR_DEFROST_ON, listOf("включи обогрев заднего стекла", "включи заднюю печку стекла", "обогрев зеркал", "включи обогрев зеркал")),
        IntentPhrases(VoiceIntent.REAR_DEFROST_OFF, listOf("выключи обогрев заднего стекла", "выключи заднюю печку стекла", "выключи обогрев зеркал")),

        // ── Airflow direction ──
        IntentPhrases(VoiceIntent.BLOW_FACE, listOf("обдув на лицо", "в лицо", "обдув в лицо", "на лицо")),
        IntentPhrases(VoiceIntent.BLOW_FACE_FEET, listOf("на лицо и ноги", "обдув на лицо и ноги", "в лицо и ноги", "обдув в лицо и в ноги")),
        IntentPhrases(VoiceIntent.BLOW_FEET, listOf("в ноги", "обдув в ноги", "на ноги", "обдув на ноги")),
        IntentPhrases(VoiceIntent.BLOW_FEET_SCREEN, listOf("в ноги и на стекло", "обдув в ноги и на стекло", "на ноги и на стекло", "в ноги и на лобовое")),
        IntentPhrases(VoiceIntent.BLOW_SCREEN, listOf("обдув на стекло", "на стекла", "кондиционер на стекла", "на лобовое", "обдув на стекла", "обдув на лобовое", "включи кондиционер на стекла", "включи обдув на лобовое", "включи обдув на стекло")),

        // ── Speed presets ──
        IntentPhrases(VoiceIntent.FAN_MAX, listOf("вентилятор на максимум", "обдув на максимум", "на полную", "на максимум", "максимальный обдув", "полная мощность", "мощность на максимум", "вентилятор на полную", "обдув на полную")),
        IntentPhrases(VoiceIntent.FAN_MIN, listOf("вентилятор на минимум", "обдув на минимум", "минимальный обдув", "на минимум")),
        IntentPhrases(VoiceIntent.MAX_COOLING, listOf("кондиционер на максимум", "максимальное охлаждение", "охлади на максимум", "включи кондиционер на максимум", "климат на максимум")),

        // ── Seats ──
        IntentPhrases(VoiceIntent.SEAT_HEAT_DRIVER_ON, listOf("включи подогрев сиденья водителя", "погрей мое сиденье", "включи обогрев кресла водителя")),
        IntentPhrases(VoiceIntent.SEAT_HEAT_DRIVER_OFF, listOf("выключи подогрев сиденья водителя", "выключи обогрев кресла водителя")),
        IntentPhrases(VoiceIntent.SEAT_HEAT_PASSENGER_ON, listOf("включи подогрев сиденья пассажира", "погрей пассажирское сиденье", "включи обогрев кресла пассажира")),
        IntentPhrases(VoiceIntent.SEAT_HEAT_PASSENGER_OFF, listOf("выключи подогрев сиденья пассажира", "выключи обогрев кресла пассажира")),

        // ── Cabin lamp ──
        IntentPhrases(VoiceIntent.CABIN_LIGHT_ON, listOf("включи свет в салоне", "включи плафон", "зажги свет в салоне")),
        IntentPhrases(VoiceIntent.CABIN_LIGHT_OFF, listOf("выключи свет в салоне", "выключи плафон", "погаси свет в салоне")),

        // ── Windows, roof, locks ──
        IntentPhrases(VoiceIntent.WINDOWS_CLOSE, listOf("закрой окна", "подними стекла", "закрой стекла", "закрой все окна", "подними окна", "закрой окно водителя", "закрой окно пассажира", "закрой задние окна", "закрой передние окна", "подними окно водителя", "подними окно пассажира")),
        IntentPhrases(VoiceIntent.WINDOWS_OPEN, listOf("открой окна", "опусти стекла", "открой стекла", "открой все окна", "опусти окна", "открой окна на", "открой окно на", "опусти окна на", "открой все окна на", "открой окна наполовину", "открой окно наполовину", "опусти окна наполовину", "опусти стекла наполовину", "приоткрой окна", "приоткрой окно", "приоткрой стекла", "проветри", "проветри салон", "открой окно водителя", "открой окно пассажира", "открой задние окна", "открой передние окна", "опусти окно водителя", "опусти окно пассажира")),
        IntentPhrases(VoiceIntent.SUNROOF_CLOSE, listOf("закрой люк", "закрой панораму")),
        IntentPhrases(VoiceIntent.SUNROOF_OPEN, listOf("открой люк", "открой панораму")),
        IntentPhrases(VoiceIntent.SUNSHADE_OPEN, listOf("открой шторку", "открой шторку люка", "открой солнцезащитную шторку", "открой шторку на", "шторку на")),
        IntentPhrases(VoiceIntent.SUNSHADE_CLOSE, listOf("закрой шторку", "закрой шторку люка", "закрой солнцезащитную шторку")),
        IntentPhrases(VoiceIntent.SUNSHADE_STOP, listOf("останови шторку", "останови шторку люка", "стоп шторка")),
        IntentPhrases(VoiceIntent.LOCK_DOORS, listOf("запри машину", "закрой машину на замок", "заблокируй двери", "поставь на замок", "заблокируй машину", "закрой машину", "запри двери", "закрой на замок", "закрой замок", "закрой двери", "запри", "заблокируй")),
        IntentPhrases(VoiceIntent.REFUSE_UNLOCK, listOf("разблокируй", "открой двери", "открой машину", "отопри", "разблокируй двери", "разблокируй машину", "отопри двери", "отопри машину", "открой замок")),
        IntentPhrases(VoiceIntent.REFUSE_DRIVE_MODE, listOf("рекуперация", "режим рекуперации", "режим езды", "спортивный режим", "эко режим", "управление энергией", "включи рекуперацию", "выключи рекуперацию", "рекуперация на максимум", "включи спортивный режим", "включи эко режим", "смени режим езды")),
        // ── Trunk / mirrors ──
        IntentPhrases(VoiceIntent.TRUNK_OPEN, listOf("открой багажник", "открой крышку багажника")),
        IntentPhrases(VoiceIntent.TRUNK_CLOSE, listOf("закрой багажник", "закрой крышку багажника")),
        IntentPhrases(VoiceIntent.MIRRORS_FOLD, listOf("сложи зеркала", "сложи боковые зеркала", "сложи зеркало", "складывай зеркала")),
        IntentPhrases(VoiceIntent.MIRRORS_UNFOLD, listOf("разложи зеркала", "разложи боковые зеркала", "разложи зеркало", "раскладывай зеркала")),

        // ── Refuse: charging / limit ──
        IntentPhrases(VoiceIntent.REFUSE_CHARGING, listOf("начни зарядку", "включи зарядку", "запусти зарядку", "останови зарядку", "выключи зарядку", "прекрати зарядку")),
        IntentPhrases(VoiceIntent.REFUSE_CHARGE_LIMIT, listOf("лимит зарядки", "предел зарядки", "заряжай до", "ограничь зарядку", "установи лимит зарядки")),

        // ── Refuse: steering / heating extras ──
        IntentPhrases(VoiceIntent.REFUSE_WHEEL_HEAT, listOf("подогрев руля", "включи подогрев руля", "выключи подогрев руля", "погрей руль", "обогрев руля")),
        IntentPhrases(VoiceIntent.MAX_HEATING, listOf("максимальный обогрев", "максимальный нагрев", "обогрев на максимум", "обогрев на полную", "печку на максимум", "печку на полную", "включи печку на максимум", "нагрей на максимум", "погрей на максимум")),

        // ── Modes ──
        IntentPhrases(VoiceIntent.AUTO_ON, listOf("включи авто", "включи авторежим", "включи автоматический режим", "авто", "авторежим", "автоматический режим", "авто режим", "режим авто", "поставь авто", "климат на авто", "климат в авто", "кондиционер на авто")),
        IntentPhrases(VoiceIntent.AUTO_OFF, listOf("выключи авто", "выключи авторежим", "выключи автоматический режим", "ручной режим", "включи ручной режим")),
        IntentPhrases(VoiceIntent.AC_ON, listOf("включи компрессор", "включи охлаждение", "включи эй си", "запусти компрессор")),
        IntentPhrases(VoiceIntent.AC_OFF, listOf("выключи компрессор", "выключи охлаждение", "выключи эй си", "отключи компрессор")),
        IntentPhrases(VoiceIntent.VENT_ON, listOf("включи вентиляцию", "запусти вентиляцию", "вентиляция")),
        IntentPhrases(VoiceIntent.VENT_OFF, listOf("выключи вентиляцию", "отключи вентиляцию")),
        IntentPhrases(VoiceIntent.DUO_ON, listOf("включи дуо", "включи дуал", "включи зоны", "включи две зоны", "включи раздельный климат", "дуо", "дуал", "раздельный климат")),
        IntentPhrases(VoiceIntent.DUO_OFF, listOf("выключи дуо", "выключи дуал", "выключи зоны", "выключи две зоны", "отключи зоны", "выключи раздельный климат")),

        // ── Seat ventilation ──
        IntentPhrases(VoiceIntent.SEAT_VENT_DRIVER_ON, listOf("включи вентиляцию сиденья водителя", "включи вентиляцию кресла водителя")),
        IntentPhrases(VoiceIntent.SEAT_VENT_DRIVER_OFF, listOf("выключи вентиляцию сиденья водителя", "выключи вентиляцию кресла водителя")),
        IntentPhrases(VoiceIntent.SEAT_VENT_PASSENGER_ON, listOf("включи вентиляцию сиденья пассажира", "включи вентиляцию кресла пассажира")),
        IntentPhrases(VoiceIntent.SEAT_VENT_PASSENGER_OFF, listOf("выключи вентиляцию сиденья пассажира", "выключи вентиляцию кресла пассажира")),
    )

    // ── Dizionari ───────────────────────────────────────────────────────
    val AFFIRM_WORDS = setOf(
        "да", "ок", "окей", "давай", "давайте", "подтверждаю", "ага",
        "угу", "хорошо", "конечно", "верно", "правильно",
        "можно", "делай", "выполняй",
    )

    /**
     * Any of these sets saysOn in matchWords, which decides whether an off-phrase match flips back
     * to its on-intent. They also form one of the VERB_FAMILIES.
     */
    private val ON_WORDS = setOf(
        "включи", "включить", "включай", "включите", "запусти", "запустить",
    )
    /**
     * Any of these makes offSide return EXACT unless a negation without a fog word comes first.
     * They also make a phrase's saysOff true.
     */
    private val OFF_WORDS = setOf(
        "выключи", "выключить", "выключай", "выключите",
        "отключи", "отключить", "отключай", "отключите",
    )
    /**
     * Read by Phrase.saysOff, by offSide as a soft off (ASKED), by shadeSlot as a stop, and by
     * matchWords as a stray stop when the matched phrase lacks the word. They are also folded into
     * CANCEL_WORDS and VERB_LIKE.
     */
    val STOP_WORDS = setOf(
        "останови", "остановить", "остановите", "прекрати", "прекратить", "прекратите",
        "хватит", "стоп", "отмени", "отменить", "отмените", "отмена", "отставить",
        "погаси", "погасить", "погасите",
    )

    /**
     * significant drops these before matching, so they never reach the similarity score. unk is
     * also stripped earlier by match and is kept out of vocabulary.
     */
    val FILLER_WORDS = setOf("ну", "пожалуйста", "так", "же", "уж", "unk")

    /**
     * Read only by significant, which skips a member together with the marker token before it.
     */
    private val WHERE_WORDS = setOf("машине")

    /** Every phrase of every rule, flattened. */
    private val PHRASES: List<Phrase> = RULES.flatMap { rule ->
        rule.phrases.map { raw ->
            val words = RussianText.normalise(raw).split(' ')
            // The canonical form is built from the significant words only, but words keeps every
            // normalised token, fillers included. saysOff and the stray-stop test in matchWords
            // read that full set.
            Phrase(rule.intent, RussianText.canonical(significant(words).joinToString(" ")), words.toSet())
        }
    }

    /** Verb families: words inside one set are interchangeable. */
    val VERB_FAMILIES: List<Set<String>> = listOf(
        setOf("", "", "", "", "", "", "", "", ""),
        setOf("", "", "", "", ""),
        setOf("", "", "", "", "", "", "", ""),
        setOf("", "", ""),
        setOf("", "", ""),
        ON_WORDS,
        OFF_WORDS,
        setOf("", "", "", "", "", "", ""),
    )

    /** Every word of every verb family. */
    val ACTION_VERBS: Set<String> = VERB_FAMILIES.flatten().toSet()

    /** Extra verbs an intent's prompt may carry; counted among that intent's own words. */
    val PROMPT_VERBS: Map<VoiceIntent, Set<String>> = mapOf(
        VoiceIntent.MAX_HEATING to setOf("", "", ""),
    )

    /** Extra words an intent's prompt may carry; counted among that intent's own words. */
    val PROMPT_WORDS: Map<VoiceIntent, Set<String>> = mapOf(
        VoiceIntent.MAX_HEATING to setOf("", "", "", ""),
    )

    /**
     * Every intent's own words: the tokens of its phrases, every verb family one of those tokens
     * belongs to, and its prompt words and verbs.
     */
    val OWN_WORDS: Map<VoiceIntent, Set<String>> = RULES.groupBy { it.intent }
        .mapValues { (intent, rules) ->
            val words = rules.flatMap { it.phrases }
                .flatMap { RussianText.normalise(it).split(' ') }
                .filter { it.isNotEmpty() }
                .toSet()
            // A verb family is added whole when any one of its words appears in the intent's
            // phrases. An intent whose phrases say "включи" therefore owns every word of ON_WORDS.
            val families = VERB_FAMILIES.filter { family -> family.any { it in words } }.flatten().toSet()
            (words + families + PROMPT_WORDS[intent].orEmpty() + PROMPT_VERBS[intent].orEmpty())
        }

    /**
     * Includes every STOP_WORD. Used only to mark words as nameless and to fill the vocabulary.
     */
    val CANCEL_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "",
        "", "", "", "", "",
    ) + STOP_WORDS

    /**
     * offSide counts these as a soft off (ASKED) when no fog word is heard. matchWords counts them
     * as a stray stop when the matched phrase lacks them.
     */
    val TAKE_AWAY_WORDS: Set<String> = setOf("", "")

    /**
     * A fog word suspends negation in matchWords and offSide, and stops stray stop words from
     * counting. With a negation or an exact off word alongside it, the command is still marked
     * unsure.
     */
    val FOG_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "", "",
    )

    /**
     * corrected splits the utterance at the last of these words and lets the part after it amend
     * the part before it.
     */
    val CORRECTION_WORDS: Set<String> = setOf("")

    /**
     * Read only as part of VERB_LIKE, so these count as actions in corrected and as nameless in
     * namesSomething.
     */
    val GENERIC_VERBS: Set<String> = setOf(
        "", "", "", "", "", "", "", "", "", "",
    )

    /**
     * Built on first use. corrected reads it to tell the action words of each half from the
     * subject words.
     */
    private val VERB_LIKE by lazy { ACTION_VERBS + STOP_WORDS + TAKE_AWAY_WORDS + GENERIC_VERBS }

    /** Every word that cannot name a command, so that only a new subject carries one. */
    private val NAMELESS by lazy {
        // Must stay lazy: PERCENT_WORDS is declared further down the object, so an eager
        // initialiser here would read it before it is set.
        VERB_LIKE + CANCEL_WORDS + AFFIRM_WORDS + CORRECTION_WORDS + FILLER_WORDS + PERCENT_WORDS +
            arrayOf("все", "это", "еще").toSet()
    }

    /**
     * The off-counterpart of each on-intent; [OffTarget.exact] marks a true on/off pair.
     *
     * The off map yields an OffTarget while the on map yields a VoiceIntent, so the two are
     * not mirror images.
     */
    val OFF_COUNTERPART: Map<VoiceIntent, OffTarget> = buildMap {
        // Exact pairs are also inverted into ON_COUNTERPART. In matchWords, an intent found there
        // skips offTarget entirely.
        put(VoiceIntent.CLIMATE_ON, OffTarget(VoiceIntent.CLIMATE_OFF, exact = true))
        put(VoiceIntent.RECIRCULATION_ON, OffTarget(VoiceIntent.RECIRCULATION_OFF, exact = true))
        put(VoiceIntent.FRONT_DEFROST_ON, OffTarget(VoiceIntent.FRONT_DEFROST_OFF, exact = true))
        put(VoiceIntent.REAR_DEFROST_ON, OffTarget(VoiceIntent.REAR_DEFROST_OFF, exact = true))
        put(VoiceIntent.SEAT_HEAT_DRIVER_ON, OffTarget(VoiceIntent.SEAT_HEAT_DRIVER_OFF, exact = true))
        put(VoiceIntent.SEAT_HEAT_PASSENGER_ON, OffTarget(VoiceIntent.SEAT_HEAT_PASSENGER_OFF, exact = true))
        put(VoiceIntent.CABIN_LIGHT_ON, OffTarget(VoiceIntent.CABIN_LIGHT_OFF, exact = true))
        // Air on the screen has no off of its own, so an off request maps to front defrost off. It
        // is marked inexact, so the result is marked unsure.
        put(VoiceIntent.BLOW_SCREEN, OffTarget(VoiceIntent.FRONT_DEFROST_OFF, exact = false))
        for (intent in listOf(
            VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET, VoiceIntent.BLOW_FEET_SCREEN,
            VoiceIntent.MAX_COOLING, VoiceIntent.FAN_MAX, VoiceIntent.FAN_MIN, VoiceIntent.SET_FAN,
            VoiceIntent.FAN_UP, VoiceIntent.FAN_DOWN,
        )) {
            // These direction, fan and max-cooling intents have no off intent. An off word aimed
            // at them turns the whole climate off and is marked inexact, so it always asks for
            // confirmation.
            put(intent, OffTarget(VoiceIntent.CLIMATE_OFF, exact = false))
        }
        // Max heating likewise falls back to switching the climate off, inexactly.
        put(VoiceIntent.MAX_HEATING, OffTarget(VoiceIntent.CLIMATE_OFF, exact = false))
        put(VoiceIntent.AUTO_ON, OffTarget(VoiceIntent.AUTO_OFF, exact = true))
        put(VoiceIntent.AC_ON, OffTarget(VoiceIntent.AC_OFF, exact = true))
        put(VoiceIntent.VENT_ON, OffTarget(VoiceIntent.VENT_OFF, exact = true))
        put(VoiceIntent.DUO_ON, OffTarget(VoiceIntent.DUO_OFF, exact = true))
        put(VoiceIntent.SEAT_VENT_DRIVER_ON, OffTarget(VoiceIntent.SEAT_VENT_DRIVER_OFF, exact = true))
        put(VoiceIntent.SEAT_VENT_PASSENGER_ON, OffTarget(VoiceIntent.SEAT_VENT_PASSENGER_OFF, exact = true))
    }

    /** Each exact off-counterpart mapped back to its on-intent. */
    val ON_COUNTERPART: Map<VoiceIntent, VoiceIntent> = OFF_COUNTERPART.filterValues { it.exact }
        .entries.associate { (on, off) -> off.intent to on }

    /**
     * Built from fixed positions in VERB_FAMILIES, so reordering that list changes these four
     * sets. Family 1 is both a lock and a close family, and family 0 both unlocks and opens.
     */
    val LOCK_VERBS: Set<String> = VERB_FAMILIES[1] + VERB_FAMILIES[2]
    /**
     * Because family 0 is shared with OPEN_VERBS, an opening verb also counts as unlocking.
     * doorSlot therefore checks openingNamed first.
     */
    val UNLOCK_VERBS: Set<String> = VERB_FAMILIES[0] + VERB_FAMILIES[7]
    /**
     * openingNamed and shadeSlot test these against CLOSE_VERBS. Hearing both kinds, or neither,
     * leaves the opening unsettled.
     */
    val OPEN_VERBS: Set<String> = VERB_FAMILIES[0] + VERB_FAMILIES[3]
    /**
     * Shares family 1 with LOCK_VERBS.
     */
    val CLOSE_VERBS: Set<String> = VERB_FAMILIES[1] + VERB_FAMILIES[4]

    /**
     * In doorSlot, a door word only forces a lock or unlock result when no window, roof or boot
     * word is also heard.
     */
    val DOOR_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    /**
     * openingNamed checks boot words first, then roof words, then these window words, so a boot
     * word wins when several are heard.
     */
    val WINDOW_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    val ROOF_WORDS: Set<String> = setOf("", "", "")
    val BOOT_WORDS: Set<String> = setOf("", "")
    /**
     * Any of these words sends the intent through the sunshade branch of shadeSlot.
     */
    val SHADE_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    /**
     * shadeSlot keeps an intent from this set when the verbs are unclear. matchWords marks an open
     * or close shade command unsure when a stop word is heard.
     */
    val SUNSHADE_INTENTS: Set<VoiceIntent> = setOf(VoiceIntent.SUNSHADE_OPEN, VoiceIntent.SUNSHADE_CLOSE, VoiceIntent.SUNSHADE_STOP)

    /**
     * mirrorSlot and wayHeard read these together with UNFOLD_VERBS. Hearing both leaves the
     * mirror intent unsettled.
     */
    private val FOLD_VERBS: Set<String> = setOf("", "", "", "", "")
    private val UNFOLD_VERBS: Set<String> = setOf("", "", "", "", "")

    /**
     * Without one of these words, mirrorSlot never changes the intent.
     */
    private val MIRROR_PART_WORDS: Set<String> = setOf(
        "", "", "", "", "", "",
    )

    /**
     * Only these intents get a WindowSlot from matchWords, and windowNamed never rewrites them.
     */
    val WINDOW_INTENTS: Set<VoiceIntent> = setOf(VoiceIntent.WINDOWS_OPEN, VoiceIntent.WINDOWS_CLOSE)

    /**
     * Stripped from the canonical text only when a number was found, and always counted as
     * nameless.
     */
    val PERCENT_WORDS: Set<String> = setOf("", "", "", "")
    /**
     * In windowSlot, a half word wins over a vent word.
     */
    private val HALF_WORDS: Set<String> = setOf("", "", "")
    /**
     * windowNamed turns an unspecific command into WINDOWS_OPEN on one of these, and wayHeard
     * counts them as lowering.
     */
    private val VENTILATE_WORDS: Set<String> = setOf("", "", "", "")
    /**
     * Also the VENT amount words in windowSlot.
     */
    private val VENT_WORDS: Set<String> = VENTILATE_WORDS + setOf("", "", "", "", "", "", "", "")

    /**
     * windowSlot gives ALL when both rear and front window words are heard.
     */
    private val REAR_WINDOW_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "", "",
    )
    private val FRONT_WINDOW_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    /**
     * Read by seatSide, heaterSlot, windowSlot, climateKeysNamed and the seat-ventilation check in
     * matchWords.
     */
    private val PASSENGER_WORDS: Set<String> = setOf("", "", "", "", "", "")
    private val DRIVER_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    /** Driver-side seat intents mapped to their passenger-side twins. */
    val TO_PASSENGER: Map<VoiceIntent, VoiceIntent> = mapOf(
        VoiceIntent.SEAT_HEAT_DRIVER_ON to VoiceIntent.SEAT_HEAT_PASSENGER_ON,
        VoiceIntent.SEAT_HEAT_DRIVER_OFF to VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
        VoiceIntent.SEAT_VENT_DRIVER_ON to VoiceIntent.SEAT_VENT_PASSENGER_ON,
        VoiceIntent.SEAT_VENT_DRIVER_OFF to VoiceIntent.SEAT_VENT_PASSENGER_OFF,
    )
    /**
     * The inverse of TO_PASSENGER. seatSide uses it when only the driver side is named.
     */
    val TO_DRIVER: Map<VoiceIntent, VoiceIntent> = TO_PASSENGER.entries.associate { (d, p) -> p to d }

    /**
     * Heater intents that may be redirected to a seat or a glass heater when the words name one.
     */
    private val GENERAL_HEATERS: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_ON, VoiceIntent.CLIMATE_OFF, VoiceIntent.WARMER, VoiceIntent.REFUSE_WHEEL_HEAT,
    )
    /**
     * Seat heater intents. heaterSlot may move these to a defrost intent or mark them unsure.
     */
    private val SEAT_HEATERS: Set<VoiceIntent> = setOf(
        VoiceIntent.SEAT_HEAT_DRIVER_ON, VoiceIntent.SEAT_HEAT_DRIVER_OFF,
        VoiceIntent.SEAT_HEAT_PASSENGER_ON, VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
    )
    /**
     * Only intents in this set pass the first check in heaterSlot.
     */
    private val HEATER_FAMILY: Set<VoiceIntent> = GENERAL_HEATERS + SEAT_HEATERS + setOf(
        VoiceIntent.FRONT_DEFROST_ON, VoiceIntent.FRONT_DEFROST_OFF,
        VoiceIntent.REAR_DEFROST_ON, VoiceIntent.REAR_DEFROST_OFF,
    )
    /**
     * Picks the off variant when heaterSlot redirects to a seat or defrost intent.
     */
    private val HEATER_OFFS: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_OFF, VoiceIntent.FRONT_DEFROST_OFF, VoiceIntent.REAR_DEFROST_OFF,
        VoiceIntent.SEAT_HEAT_DRIVER_OFF, VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
    )

    val HEATER_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")
    /**
     * Any of these words turns every heater-family intent into REFUSE_WHEEL_HEAT.
     */
    private val WHEEL_WORDS: Set<String> = setOf("", "", "")
    private val SEAT_WORDS: Set<String> = setOf("", "", "", "", "")
    private val WINDSCREEN_WORDS: Set<String> = setOf("", "")
    private val MIRROR_WORDS: Set<String> = setOf("", "")

    /**
     * Windscreen words count as front, so naming the windscreen points heaterSlot at front
     * defrost.
     */
    private val FRONT_WORDS: Set<String> = setOf("", "", "", "") + WINDSCREEN_WORDS
    /**
     * Mirror words count as rear, so mirror heating resolves to rear defrost, in line with the
     * REAR_DEFROST_ON phrases.
     */
    private val REAR_WORDS: Set<String> = setOf("", "", "", "", "") + MIRROR_WORDS

    val GLASS_WORDS: Set<String> = setOf("", "", "", "")

    /**
     * A maximum word turns off compressor detection in climateKeysNamed and, with a heat-up word,
     * unlocks MAX_HEATING.
     */
    private val MAX_WORDS: Set<String> = setOf(
        "", "", "", "", "", "",
    )

    private val HEAT_UP_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "", "", "", "")
    /**
     * Either this set or the spoken A/C pair makes the compressor intents eligible.
     */
    private val COMPRESSOR_WORDS: Set<String> = setOf("", "", "", "", "", "")

    /**
     * In matchWords these turn CLIMATE_ON and CLIMATE_OFF into AUTO_ON and AUTO_OFF, and make the
     * auto intents eligible.
     */
    val AUTO_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    /**
     * Only count together with a MODE_WORDS member, so "ручной режим" unlocks the auto pair but a
     * lone manual word does not.
     */
    val MANUAL_WORDS: Set<String> = setOf("", "", "")
    val MODE_WORDS: Set<String> = setOf("", "", "")
    val VENTILATION_WORDS: Set<String> = setOf("", "", "", "")
    val DUO_WORDS: Set<String> = setOf("", "", "", "", "", "")
    val ZONE_WORDS: Set<String> = setOf("", "")

    /** Climate on/off mapped to auto on/off. */
    val CLIMATE_AUTO: Map<VoiceIntent, VoiceIntent> = mapOf(
        VoiceIntent.CLIMATE_ON to VoiceIntent.AUTO_ON,
        VoiceIntent.CLIMATE_OFF to VoiceIntent.AUTO_OFF,
    )

    /**
     * matchWords marks a seat-ventilation result unsure when no side is named.
     */
    private val SEAT_VENT_INTENTS: Set<VoiceIntent> = setOf(
        VoiceIntent.SEAT_VENT_DRIVER_ON, VoiceIntent.SEAT_VENT_DRIVER_OFF,
        VoiceIntent.SEAT_VENT_PASSENGER_ON, VoiceIntent.SEAT_VENT_PASSENGER_OFF,
    )

    /**
     * Phrases of these intents are scored only when climateKeysNamed names their group. A result
     * in this set never keeps a number.
     */
    val CLIMATE_KEY_INTENTS: Set<VoiceIntent> = SEAT_VENT_INTENTS + setOf(
        VoiceIntent.MAX_HEATING, VoiceIntent.AUTO_ON, VoiceIntent.AUTO_OFF, VoiceIntent.AC_ON, VoiceIntent.AC_OFF,
        VoiceIntent.VENT_ON, VoiceIntent.VENT_OFF, VoiceIntent.DUO_ON, VoiceIntent.DUO_OFF,
    )

    /**
     * After the heater step, an intent here is replaced by the heard air direction when there is
     * one.
     */
    val DIRECTED: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_ON, VoiceIntent.SET_FAN,
        VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET,
        VoiceIntent.BLOW_FEET_SCREEN, VoiceIntent.BLOW_SCREEN,
    )

    /**
     * Phrases of these intents are skipped entirely unless directionIn finds a direction.
     */
    val BLOW_INTENTS: Set<VoiceIntent> = setOf(
        VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET,
        VoiceIntent.BLOW_FEET_SCREEN, VoiceIntent.BLOW_SCREEN,
    )
    private val FACE_WORDS: Set<String> = setOf("", "", "")
    private val FEET_WORDS: Set<String> = setOf("", "", "", "")
    private val SCREEN_WORDS: Set<String> = setOf("", "", "", "", "")

    // ── power and locks ─────────────────────────────────────────────────

    /**
     * Settles a lock or unlock verb against the doors.
     *
     * A door intent first yields to an opening the words name. When exactly one of a lock or an
     * unlock verb is heard, a door intent, or doors named without a window, roof or boot, becomes
     * [VoiceIntent.LOCK_DOORS] or [VoiceIntent.REFUSE_UNLOCK] by that verb.
     */
    private fun doorSlot(intent: VoiceIntent, words: List<String>): VoiceIntent {
        // A door intent first yields to a boot, roof or window opening named by an unambiguous
        // open or close verb.
        if (intent == VoiceIntent.REFUSE_UNLOCK || intent == VoiceIntent.LOCK_DOORS) {
            openingNamed(words)?.let { return it }
        }
        val says = words.any { it in LOCK_VERBS }
        val unsays = words.any { it in UNLOCK_VERBS }
        // Both lock and unlock verbs, or neither, leave the intent alone.
        if (says == unsays) return intent
        val subject = words.any { it in WINDOW_WORDS || it in ROOF_WORDS || it in BOOT_WORDS }
        // Doors count as the subject only when no other opening is named.
        val aggregate = words.any { it in DOOR_WORDS } && !subject
        return when {
            // A door intent, or any intent with doors as the subject, becomes lock or unlock by
            // the verb heard. Unlocking is always the refusal intent.
            intent == VoiceIntent.REFUSE_UNLOCK || intent == VoiceIntent.LOCK_DOORS || aggregate ->
                if (says) VoiceIntent.LOCK_DOORS else VoiceIntent.REFUSE_UNLOCK
            else -> intent
        }
    }

    /** The boot intent that the words name, if any; otherwise [intent]. */
    private fun bootSlot(intent: VoiceIntent, words: List<String>): VoiceIntent =
        openingNamed(words).let { if (it == VoiceIntent.TRUNK_OPEN || it == VoiceIntent.TRUNK_CLOSE) it else intent }

    // ── climate ─────────────────────────────────────────────────────────

    /** Which climate groups a command may touch. */
    private fun climateKeysNamed(words: List<String>, number: Int?): Set<VoiceIntent> = buildSet {
        // Builds the set of climate-key intents that matchWords may score.
        val maximum = words.any { it in MAX_WORDS }
        // Any seat, wheel, glass, mirror or side word makes the maximum about one part, so max
        // heating is not unlocked.
        val level = words.any { it in SEAT_WORDS || it in WHEEL_WORDS || it in GLASS_WORDS ||
            it in WINDSCREEN_WORDS || it in MIRROR_WORDS || it in PASSENGER_WORDS || it in DRIVER_WORDS }
        // Needs a maximum word, a heat-up word and no part named.
        if (maximum && !level && words.any { it in HEAT_UP_WORDS }) add(VoiceIntent.MAX_HEATING)
        // The compressor is only considered when no maximum is asked for.
        if (!maximum) {
            // Both compressor intents are added; the on/off logic in matchWords later picks
            // between them.
            if (words.any { it in COMPRESSOR_WORDS }) {
                add(VoiceIntent.AC_ON); add(VoiceIntent.AC_OFF)
            } else if (saysAirCon(words)) {
                add(VoiceIntent.AC_ON); add(VoiceIntent.AC_OFF)
            }
        }
        // Auto words, or a manual word together with a mode word, make both auto intents eligible.
        if (words.any { it in AUTO_WORDS }) {
            add(VoiceIntent.AUTO_ON); add(VoiceIntent.AUTO_OFF)
        } else if (words.any { it in MANUAL_WORDS } && words.any { it in MODE_WORDS }) {
            add(VoiceIntent.AUTO_ON); add(VoiceIntent.AUTO_OFF)
        }
        // Without a number, seat words narrow ventilation to the seats; otherwise it is the cabin's.
        if (number == null && words.any { it in VENTILATION_WORDS }) {
            // Any seat or side word narrows ventilation to the four seat-ventilation intents.
            if (words.any { it in SEAT_WORDS || it in PASSENGER_WORDS || it in DRIVER_WORDS }) {
                addAll(SEAT_VENT_INTENTS)
            } else {
                add(VoiceIntent.VENT_ON); add(VoiceIntent.VENT_OFF)
            }
        }
        // Dual-zone climate needs a duo or a zone word.
        if (words.any { it in DUO_WORDS || it in ZONE_WORDS }) {
            add(VoiceIntent.DUO_ON); add(VoiceIntent.DUO_OFF)
        }
    }

    /**
     * Applies the last correction word in [words]: what follows it replaces or amends what came
     * before it.
     *
     * Returns null when the corrected words match no command.
     */
    private fun corrected(words: List<String>): ParsedCommand? {
        // Only the last correction word splits the utterance, and earlier ones are dropped from
        // the part before it.
        val marker = words.indexOfLast { it in CORRECTION_WORDS }
        // No correction word: the whole utterance is matched as it is.
        if (marker < 0) return matchWords(words)
        val before = words.subList(0, marker).filterNot { it in CORRECTION_WORDS }
        val after = words.subList(marker + 1, words.size)
        // Nothing of substance before the marker, so the part after it stands alone.
        if (significant(before).isEmpty()) return matchWords(after)
        val afterSubject = significant(after)
        // Nothing of substance after the marker, so the part before it is kept but must be
        // confirmed.
        if (afterSubject.isEmpty()) return matchWords(before)?.copy(confirmed = true)

        // Action words of each half, taken from VERB_LIKE.
        val afterActions = after.filter { it in VERB_LIKE }
        val beforeActions = before.filter { it in VERB_LIKE }
        // The part after names a new subject, so it replaces the earlier command. It keeps its own
        // verbs if it has any; otherwise it borrows the earlier verbs and asks for confirmation.
        if (namesSomething(afterSubject)) {
            if (afterActions.isNotEmpty()) return matchWords(after)
            return matchWords(after)?.let {
                when {
                    // No earlier verbs to borrow, so the new subject is taken as heard but
                    // confirmed.
                    beforeActions.isEmpty() -> it.copy(confirmed = true)
                    else -> matchWords(beforeActions + after)?.copy(confirmed = true)
                }
            }
        }

        // The same subject was corrected; what changed is decided by the action words or the
        // numbers of the part after.
        val numbers = after.filter { isNumberToken(it) }
        // A new verb replaces the old one and keeps the earlier subject words, with "не" removed
        // so it cannot negate the new verb.
        val winningAction = if (afterActions.isNotEmpty())
            afterActions + before.filter { it !in VERB_LIKE && it != "не" }
        else before

        // Without numbers, the new verbs or the original command are matched, and either result is
        // confirmed.
        if (numbers.isEmpty()) return when {
            afterActions.isNotEmpty() -> matchWords(winningAction)?.copy(confirmed = true)
            else -> matchWords(before)?.copy(confirmed = true)
        }

        // A new number only corrects a command that already carried one.
        if (matchWords(before)?.number == null) return null
        // A negated correction keeps only number runs without "не" before them. For
        // ["не","20","а","22"] with runs at 1 and 3, the first run is dropped and the second kept.
        val lowered = negates(after)
        val value = if (lowered) numbersKept(after) else numbers
        // Every number in the correction was negated, so nothing can replace the old one.
        if (value.isEmpty()) return null
        // Old numbers are removed so the new value is the only one matchWords can find.
        val active = winningAction.filterNot { isNumberToken(it) }
        val parsed = matchWords(active + value) ?: return null
        // A plain new number is taken as heard. A new verb or a negated correction asks for
        // confirmation.
        return if (afterActions.isNotEmpty() || lowered) parsed.copy(confirmed = true) else parsed
    }

    // ── Heaters ─────────────────────────────────────────────────────────

    /**
     * Settles which heater a heater intent really means from the words
     * heard. The flag in the result asks for confirmation; null leaves the
     * intent as it is.
     */
    private fun heaterSlot(intent: VoiceIntent, tokens: List<String>): Pair<VoiceIntent, Boolean>? {
        // Intents outside the heater family are never touched here.
        if (intent !in HEATER_FAMILY) return null
        val off = intent in HEATER_OFFS
        val heater = tokens.any { it in HEATER_WORDS }
        val front = tokens.any { it in FRONT_WORDS }
        val rear = tokens.any { it in REAR_WORDS }
        val glass = tokens.any { it in GLASS_WORDS }
        // Glass counts as named when windscreen or mirror words are heard, even without a general
        // glass word.
        val glassNamed = glass || tokens.any { it in WINDSCREEN_WORDS || it in MIRROR_WORDS }
        val passenger = tokens.any { it in PASSENGER_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        val seat = tokens.any { it in SEAT_WORDS }
        // A side word only points at a seat when a heater, but no glass, is named.
        val seatMeant = seat || ((passenger || driver) && heater && !glassNamed)
        // General heaters need a heater word before a seat can claim them; seat and defrost
        // intents do not.
        val general = intent in GENERAL_HEATERS
        val frontDefrost = if (off) VoiceIntent.FRONT_DEFROST_OFF else VoiceIntent.FRONT_DEFROST_ON
        val rearDefrost = if (off) VoiceIntent.REAR_DEFROST_OFF else VoiceIntent.REAR_DEFROST_ON

        // A wheel word beats every other heater reading, and that result never asks for
        // confirmation.
        if (tokens.any { it in WHEEL_WORDS }) return VoiceIntent.REFUSE_WHEEL_HEAT to false

        // A seat heater intent only moves to glass when a heater and glass are named without a
        // seat. Hearing both front and rear then picks front defrost but asks to confirm.
        if (intent in SEAT_HEATERS) {
            if (!seat && heater && glassNamed) {
                val glassIntent = if (rear && !front) rearDefrost else frontDefrost
                return glassIntent to (front && rear)
            }
            // A rear word, or a front word without a seat, makes the seat reading doubtful, so the
            // intent is kept but confirmed.
            if (rear || (!seat && front)) return intent to true
        } else {
            // A seat is meant: pick its side and whether it is on or off. With no side, or both
            // sides, the driver seat is picked and confirmed.
            if (seatMeant && (heater || !general)) {
                // Passenger only when it alone is named. Otherwise the driver seat is used.
                val passengerSide = passenger && !driver
                val seatIntent = when {
                    passengerSide && off -> VoiceIntent.SEAT_HEAT_PASSENGER_OFF
                    passengerSide -> VoiceIntent.SEAT_HEAT_PASSENGER_ON
                    off -> VoiceIntent.SEAT_HEAT_DRIVER_OFF
                    else -> VoiceIntent.SEAT_HEAT_DRIVER_ON
                }
                // Confirm when both sides or neither were named, or when front or rear words were
                // also heard.
                return seatIntent to (passenger == driver || rear || (!seat && front))
            }
            // A general heater pointed at exactly one end, or at glass alone, becomes that end's
            // defrost. Glass alone gives front defrost, and both ends named fall through
            // unchanged.
            if (general && heater && (front || rear || glass) && !(front && rear)) {
                return (if (rear) rearDefrost else frontDefrost) to false
            }
            // A rear defrost match whose words only point to the front or to glass moves to front
            // defrost.
            if ((intent == VoiceIntent.REAR_DEFROST_ON || intent == VoiceIntent.REAR_DEFROST_OFF) &&
                !rear && (front || glass)
            ) {
                return frontDefrost to false
            }
            // A front defrost match whose words only point to the rear moves to rear defrost.
            if ((intent == VoiceIntent.FRONT_DEFROST_ON || intent == VoiceIntent.FRONT_DEFROST_OFF) &&
                rear && !front
            ) {
                return rearDefrost to false
            }
        }
        // No redirect: matchWords keeps the intent and adds no doubt.
        return null
    }

    /**
     * A digit string or any word in the Russian number vocabulary counts as a number.
     */
    private fun isNumberToken(s: String): Boolean =
        s.toIntOrNull() != null || s in RussianNumbers.vocabulary()

    // ── Phrase table match ──────────────────────────────────────────────

    private fun matchWords(tokens: List<String>): ParsedCommand? {
        // Fillers are dropped first, so a filler-only input returns null.
        val words = significant(tokens)
        if (words.isEmpty()) return null
        val joined = words.joinToString(" ")
        // Only the first number in the text becomes the slot.
        val number = RussianNumbers.firstIn(joined)
        // Number words are removed before scoring, and percent words too when a number was found,
        // so "окна на 50 процентов" scores like "окна на".
        val canonical = RussianText.canonical(stripNumberTokens(joined, number != null))
        // Numbers alone still go on to scoring, with an empty canonical text.
        if (canonical.isEmpty() && number == null) return null

        // Direction and climate keys are settled before scoring, because they decide which phrases
        // are eligible.
        val direction = directionIn(words)
        val climateKeys = climateKeysNamed(words, number)
        // Best score per intent, indexed by ordinal. Skipped intents stay at 0.0, so they never
        // count as runner-up.
        val bestPerIntent = DoubleArray(VoiceIntent.entries.size)
        var bestScore = 0.0
        var best: Phrase? = null
        for (candidate in PHRASES) {
            // && binds tighter than ||, so this skips blow intents when no direction was heard,
            // and skips the intents in CLIMATE_KEY_INTENTS unless their climate key was named.
            if (direction == null && candidate.intent in BLOW_INTENTS ||
                candidate.intent in CLIMATE_KEY_INTENTS && candidate.intent !in climateKeys
            ) {
                continue
            }
            val similarity = RussianText.similarity(canonical, candidate.canonical)
            if (similarity > bestPerIntent[candidate.intent.ordinal]) {
                bestPerIntent[candidate.intent.ordinal] = similarity
            }
            // Strictly greater only, so on a tie the earlier phrase keeps the win.
            if (similarity > bestScore) {
                best = candidate
                bestScore = similarity
            }
        }
        val phrase = best ?: return null
        // Too weak a match to act on.
        if (bestScore < FLOOR) return null

        // Best score of any other intent, so callers can tell a clear winner from a close call.
        val runnerUp = bestPerIntent.withIndex()
            .filter { it.index != phrase.intent.ordinal }
            .maxOf { it.value }

        // var because an off target later clears it.
        var saysOn = words.any { it in ON_WORDS }
        val side = offSide(words)
        val fog = words.any { it in FOG_WORDS }
        // A fog word cancels negation, so "ничего не видно" does not negate defrost.
        val negated = negates(words) && !fog
        // Hearing an on word together with any kind of off wording leaves the direction
        // contradictory.
        val onAndOff = saysOn && side != OffSide.NONE
        // A stop or take-away word the matched phrase does not contain hints at stopping something
        // else.
        val strayStop = !fog &&
            words.any { (it in STOP_WORDS || it in TAKE_AWAY_WORDS) && it !in phrase.words }

        // Auto words move only climate on and off to auto on and off. Any other intent stays.
        var intent = (if (words.any { it in AUTO_WORDS }) CLIMATE_AUTO[phrase.intent] else null)
            ?: phrase.intent
        // Doubt arises when that auto rewrite happened under a soft off such as a negation.
        var unsure = intent != phrase.intent && side == OffSide.ASKED

        // Non-null only when the intent is the off half of an exact pair.
        val onIntent = ON_COUNTERPART[intent]
        if (onIntent != null) {
            // The off half was matched without negation or contradiction. A phrase that says off,
            // heard with no off word at all, either flips to the on-intent when an on word was
            // said or is kept but confirmed. Otherwise an explicit off word on a phrase without
            // one flips to on: "выключи ручной режим" matches AUTO_OFF and becomes AUTO_ON.
            if (!negated && !onAndOff) {
                if (side == OffSide.NONE && phrase.saysOff) {
                    if (!saysOn) unsure = true else intent = onIntent
                } else if (side == OffSide.EXACT && !phrase.saysOff) {
                    intent = onIntent
                }
            } else {
                // Negated or contradictory wording on an off intent keeps the intent but confirms
                // it.
                unsure = true
            }
        }

        // The heater rules run after the on/off flip, so they see the final on or off intent.
        val heater = heaterSlot(intent, words)
        if (heater != null) intent = heater.first
        val heaterUnsure = heater?.second ?: false

        // Only directed intents take the heard direction; the rest keep their own.
        val directed = if (intent in DIRECTED) direction ?: intent else intent
        // Slots run inside out: door, then seat side, window, shade, boot, mirror. A later slot
        // can override an earlier one.
        var result = mirrorSlot(
            bootSlot(shadeSlot(windowNamed(seatSide(doorSlot(directed, words), words), words), words), words),
            words,
        )

        var slotNumber = number
        // Skipped for exact off intents, which were settled above. Otherwise any off wording turns
        // the result into its off target.
        val target = if (onIntent == null) offTarget(result, side) else null
        // "выключи обдув на лицо" gives BLOW_FACE with an exact off side, so the result becomes
        // CLIMATE_OFF, which is inexact and unsure. The number and the on flag are cleared because
        // an off command carries neither.
        if (target != null) {
            result = target.intent
            unsure = !target.exact || onAndOff
            slotNumber = null
            saysOn = false
        }

        // Negations and stray stop words mark the command unsure even after every rewrite.
        if (negated || strayStop) unsure = true
        // Opening or closing the shade while a stop word is heard is contradictory.
        if (result in SUNSHADE_INTENTS && result != VoiceIntent.SUNSHADE_STOP &&
            words.any { it in STOP_WORDS }
        ) {
            unsure = true
        }
        // Fog wording with a negation or an explicit off word is still doubtful.
        if (fog && (negates(words) || side == OffSide.EXACT)) unsure = true
        // Doubt from the heater rules, or words that name nothing, asks for confirmation.
        if (heaterUnsure || !namesSomething(words)) unsure = true
        // A seat-ventilation command needs a named side, otherwise the seat was guessed.
        if (result in SEAT_VENT_INTENTS && words.none { it in PASSENGER_WORDS || it in DRIVER_WORDS }) {
            unsure = true
        }
        // Climate-key intents never take a number.
        if (result in CLIMATE_KEY_INTENTS) slotNumber = null

        // Only window intents carry a WindowSlot.
        val window = if (result in WINDOW_INTENTS) windowSlot(words) else null
        // runnerUp lets callers compare the winner's margin, and wayHeard reports whether the
        // verbs agree with the result.
        return ParsedCommand(
            result,
            bestScore,
            slotNumber?.let { NumberSlot(it) },
            saysOn,
            unsure,
            window,
            runnerUp,
            wayHeard(result, words),
        )
    }

    // ── Direction / which side ──────────────────────────────────────────

    /** A mirror word with only a fold or only an unfold verb settles the mirror command. */
    private fun mirrorSlot(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        // Mirror part words are needed before fold verbs count.
        if (tokens.none { it in MIRROR_PART_WORDS }) return intent
        val fold = tokens.any { it in FOLD_VERBS }
        val unfold = tokens.any { it in UNFOLD_VERBS }
        // One direction only; both, or none, leave the intent unchanged.
        if (fold && !unfold) return VoiceIntent.MIRRORS_FOLD
        if (unfold && !fold) return VoiceIntent.MIRRORS_UNFOLD
        return intent
    }

    /** True when at least one token names something beyond fillers and numbers. */
    private fun namesSomething(tokens: List<String>): Boolean {
        // A word of at least three letters that is neither nameless nor a number names a subject.
        // The two-token A/C form also counts, because each token alone is too short or nameless.
        if (tokens.any { it.length >= 3 && it !in NAMELESS && !isNumberToken(it) }) return true
        return saysAirCon(tokens)
    }

    // ── Numbers ─────────────────────────────────────────────────────────

    /** The number runs of [tokens], leaving out any run with "не" anywhere before it. */
    private fun numbersKept(tokens: List<String>): List<String> {
        // Number runs are kept whole or dropped whole.
        val kept = ArrayList<String>()
        var from = 0
        for (run in RussianNumbers.runs(tokens)) {
            // The window checked starts after the previous run, so a "не" before an earlier run
            // does not drop a later one.
            if ((from until run.first).none { tokens[it] == "не" }) {
                kept.addAll(tokens.slice(run))
            }
            from = run.last + 1
        }
        return kept
    }

    /** How strongly the tokens ask to switch something off. */
    private fun offSide(tokens: List<String>): OffSide {
        // Negation wins first, so "не выключай" is a soft ASKED, not EXACT. Fog wording disables
        // both negation and stop words here.
        val fog = tokens.any { it in FOG_WORDS }
        return when {
            !fog && negates(tokens) -> OffSide.ASKED
            tokens.any { it in OFF_WORDS } -> OffSide.EXACT
            !fog && tokens.any { it in TAKE_AWAY_WORDS || it in STOP_WORDS } -> OffSide.ASKED
            else -> OffSide.NONE
        }
    }

    /**
     * Intents without an off counterpart never get an off target.
     */
    private fun offTarget(intent: VoiceIntent, side: OffSide): OffTarget? {
        val target = OFF_COUNTERPART[intent] ?: return null
        return when (side) {
            OffSide.EXACT -> target
            // A soft off keeps the target but makes it inexact, so the caller asks for
            // confirmation.
            OffSide.ASKED -> target.copy(exact = false)
            OffSide.NONE -> null
        }
    }

    /** The opening named by an unambiguous open or close verb, or null. */
    private fun openingNamed(tokens: List<String>): VoiceIntent? {
        // The opening is only settled when exactly one of open or close verbs is heard.
        val opens = tokens.any { it in OPEN_VERBS }
        val closes = tokens.any { it in CLOSE_VERBS }
        if (opens == closes) return null
        return when {
            // Boot is checked before roof and roof before window, so the first of these words
            // found decides.
            tokens.any { it in BOOT_WORDS } ->
                if (opens) VoiceIntent.TRUNK_OPEN else VoiceIntent.TRUNK_CLOSE
            tokens.any { it in ROOF_WORDS } ->
                if (opens) VoiceIntent.SUNROOF_OPEN else VoiceIntent.SUNROOF_CLOSE
            tokens.any { it in WINDOW_WORDS } ->
                if (opens) VoiceIntent.WINDOWS_OPEN else VoiceIntent.WINDOWS_CLOSE
            else -> null
        }
    }

    private fun saysAirCon(spoken: List<String>): Boolean {
        // Presence only; "си эй" also counts.
        return AIR_CON_FIRST in spoken && AIR_CON_SECOND in spoken
    }

    /** Moves the intent to the passenger or driver side when only one side is named. */
    private fun seatSide(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        // Only seat intents in TO_PASSENGER or TO_DRIVER move. Naming both sides or neither leaves
        // the intent alone.
        val passenger = tokens.any { it in PASSENGER_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        return when {
            passenger && !driver -> TO_PASSENGER[intent] ?: intent
            driver && !passenger -> TO_DRIVER[intent] ?: intent
            else -> intent
        }
    }

    /**
     * Without a shade word the intent passes through untouched.
     */
    private fun shadeSlot(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        if (tokens.none { it in SHADE_WORDS }) return intent
        val opens = tokens.any { it in OPEN_VERBS }
        val closes = tokens.any { it in CLOSE_VERBS }
        val stops = tokens.any { it in STOP_WORDS }
        // A single clear verb decides. A stop word counts only with no open or close verb.
        // Otherwise a shade intent is kept, and any other intent becomes SUNSHADE_OPEN.
        return when {
            closes && !opens -> VoiceIntent.SUNSHADE_CLOSE
            opens && !closes -> VoiceIntent.SUNSHADE_OPEN
            stops && !opens && !closes -> VoiceIntent.SUNSHADE_STOP
            intent in SUNSHADE_INTENTS -> intent
            else -> VoiceIntent.SUNSHADE_OPEN
        }
    }

    /** Drops empty and filler tokens, and a marker token together with the where-word after it. */
    private fun significant(tokens: List<String>): List<String> {
        val kept = ArrayList<String>(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            if (token == "" && tokens.getOrNull(i + 1) in WHERE_WORDS) {
                i += 2
                continue
            }
            // Empty and filler tokens are dropped; everything else keeps its order.
            if (token.isNotEmpty() && token !in FILLER_WORDS) {
                kept.add(token)
            }
            i++
        }
        return kept
    }

    /**
     * Only non-empty words survive. Percent words go only when dropPercent is true.
     */
    private fun stripNumberTokens(text: String, dropPercent: Boolean): String {
        val numbers = RussianNumbers.vocabulary()
        return text.split(' ')
            .filter { word ->
                word.isNotEmpty() && word.toIntOrNull() == null && word !in numbers &&
                    (!dropPercent || word !in PERCENT_WORDS)
            }
            .joinToString(" ")
    }

    /** Whether the verbs heard point the same way as the intent. */
    private fun wayHeard(intent: VoiceIntent, tokens: List<String>): Boolean {
        // Lowering includes opening and raising includes closing, so each intent checks that the
        // opposite way was not heard.
        val opens = tokens.any { it in VERB_FAMILIES[0] }
        val closes = tokens.any { it in VERB_FAMILIES[1] }
        val lowers = opens || tokens.any { it in VERB_FAMILIES[3] || it in VENTILATE_WORDS }
        val raises = closes || tokens.any { it in VERB_FAMILIES[4] }
        return when (intent) {
            VoiceIntent.TRUNK_OPEN, VoiceIntent.SUNROOF_OPEN, VoiceIntent.SUNSHADE_OPEN ->
                opens && !raises
            VoiceIntent.TRUNK_CLOSE, VoiceIntent.SUNROOF_CLOSE, VoiceIntent.SUNSHADE_CLOSE ->
                closes && !lowers
            VoiceIntent.SUNSHADE_STOP ->
                tokens.any { it in STOP_WORDS } && !lowers && !raises
            // Windows: "открой" with a closing verb gives false.
            VoiceIntent.WINDOWS_OPEN -> lowers && !raises
            VoiceIntent.WINDOWS_CLOSE -> raises && !lowers
            VoiceIntent.MIRRORS_FOLD ->
                tokens.any { it in FOLD_VERBS } && tokens.none { it in UNFOLD_VERBS }
            VoiceIntent.MIRRORS_UNFOLD ->
                tokens.any { it in UNFOLD_VERBS } && tokens.none { it in FOLD_VERBS }
            VoiceIntent.LOCK_DOORS ->
                tokens.any { it in LOCK_VERBS } && tokens.none { it in UNLOCK_VERBS }
            else -> true
        }
    }

    private fun windowNamed(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        val windowIntents = WINDOW_INTENTS
        // Window intents stay; only other intents may be turned into one.
        if (intent in windowIntents) return intent
        // An explicit open or close verb on a window decides first.
        openingNamed(tokens)?.takeIf { it in windowIntents }?.let { return it }
        // Door, roof or boot words keep the intent, so ventilating words cannot turn it into a
        // window command.
        if (tokens.any { it in DOOR_WORDS || it in ROOF_WORDS || it in BOOT_WORDS }) return intent
        // A ventilate word, or a first-family verb passing the prefix check, means opening the
        // windows.
        if (tokens.any { it in VENTILATE_WORDS || (it in VERB_FAMILIES[0] && it.startsWith("")) }) {
            return VoiceIntent.WINDOWS_OPEN
        }
        return intent
    }

    // How the car is told to confirm this intent aloud.
    fun confirmVerbs(intent: VoiceIntent): Set<String> =
        (ownWords(intent).intersect(ACTION_VERBS)) + PROMPT_VERBS[intent].orEmpty()

    /** The air direction named by the tokens, or null. */
    fun directionIn(tokens: List<String>): VoiceIntent? {
        // Face with feet wins over feet with screen. Face with screen gives plain face, and all
        // three give face and feet.
        val face = tokens.any { it in FACE_WORDS }
        val feet = tokens.any { it in FEET_WORDS }
        val screen = tokens.any { it in SCREEN_WORDS }
        return when {
            face && feet -> VoiceIntent.BLOW_FACE_FEET
            feet && screen -> VoiceIntent.BLOW_FEET_SCREEN
            face -> VoiceIntent.BLOW_FACE
            feet -> VoiceIntent.BLOW_FEET
            screen -> VoiceIntent.BLOW_SCREEN
            else -> null
        }
    }

    private fun addWords(words: TreeSet<String>, text: String) {
        RussianText.normalise(text).split(' ')
            .filter { it.isNotEmpty() }
            .forEach { words.add(it) }
    }

    /**
     * Transcript entry point. Returns null when nothing matches at or above FLOOR.
     */
    fun match(rawTranscript: String): ParsedCommand? {
        val parts = RussianText.normalise(rawTranscript)
            .split(' ')
            .filter { it.isNotEmpty() }
        // unk tokens are removed before correction and matching.
        val words = parts.filter { it != "unk" }
        val command = corrected(words) ?: return null
        // Any removed token sets hadFiller on the copy so callers know the recogniser missed
        // something.
        return if (words.size < parts.size) command.copy(hadFiller = true) else command
    }

    // "не" negates the command, except in "не видно"
    fun negates(tokens: List<String>): Boolean =
        tokens.withIndex().any { (i, token) -> token == "не" && (tokens.getOrNull(i + 1) != "видно") }

    /**
     * Empty set for intents without phrases.
     */
    fun ownWords(intent: VoiceIntent): Set<String> = OWN_WORDS[intent].orEmpty()

    fun vocabulary(language: VoiceLanguage): List<String> {
        // Throws IllegalArgumentException for any other language.
        require(language == VoiceLanguage.RUSSIAN) { "v1 vocabulary is Russian only" }
        // The sorted set removes duplicates and returns words in sorted order.
        val words = sortedSetOf<String>()
        // Splits multi-word entries so only single tokens are added.
        fun addWords(word: String) {
            word.split(' ').forEach { token ->
                if (token.isNotEmpty()) words.add(token)
            }
        }
        RULES.forEach { rule -> rule.phrases.forEach(::addWords) }
        // Number words are single tokens and are added directly.
        words.addAll(RussianNumbers.vocabulary())
        AFFIRM_WORDS.forEach(::addWords); CANCEL_WORDS.forEach(::addWords)
        ACTION_VERBS.forEach(::addWords); TAKE_AWAY_WORDS.forEach(::addWords); STOP_WORDS.forEach(::addWords)
        FOG_WORDS.forEach(::addWords); DRIVER_WORDS.forEach(::addWords); PASSENGER_WORDS.forEach(::addWords)
        DOOR_WORDS.forEach(::addWords); PERCENT_WORDS.forEach(::addWords); HALF_WORDS.forEach(::addWords)
        VENT_WORDS.forEach(::addWords); WINDOW_WORDS.forEach(::addWords); REAR_WINDOW_WORDS.forEach(::addWords)
        FRONT_WINDOW_WORDS.forEach(::addWords); SHADE_WORDS.forEach(::addWords); BOOT_WORDS.forEach(::addWords)
        MIRROR_PART_WORDS.forEach(::addWords); FOLD_VERBS.forEach(::addWords); UNFOLD_VERBS.forEach(::addWords)
        VoiceAppLaunch.VOCABULARY.forEach(::addWords)
        HEATER_WORDS.forEach(::addWords); WHEEL_WORDS.forEach(::addWords)
        SEAT_WORDS.forEach(::addWords); FRONT_WORDS.forEach(::addWords); REAR_WORDS.forEach(::addWords)
        GLASS_WORDS.forEach(::addWords)
        MAX_WORDS.forEach(::addWords); HEAT_UP_WORDS.forEach(::addWords); COMPRESSOR_WORDS.forEach(::addWords)
        AUTO_WORDS.forEach(::addWords); MANUAL_WORDS.forEach(::addWords); MODE_WORDS.forEach(::addWords)
        VENTILATION_WORDS.forEach(::addWords); DUO_WORDS.forEach(::addWords); ZONE_WORDS.forEach(::addWords)
        // unk is a recogniser marker, not a word to listen for.
        FILLER_WORDS.filter { it != "unk" }.forEach(::addWords)
        return words.toList()
    }

    fun windowSlot(tokens: List<String>): WindowSlot {
        val rear = tokens.any { it in REAR_WINDOW_WORDS }
        val front = tokens.any { it in FRONT_WINDOW_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        val passenger = tokens.any { it in PASSENGER_WORDS }
        // Rear and front together mean all windows. Driver and passenger together mean the front
        // pair, and no location at all means every window.
        val set = when {
            rear && front -> WindowSet.ALL
            rear -> WindowSet.REAR
            front -> WindowSet.FRONT
            driver && passenger -> WindowSet.FRONT
            driver -> WindowSet.DRIVER
            passenger -> WindowSet.PASSENGER
            else -> WindowSet.ALL
        }
        // A half word beats a vent word; neither leaves the amount unset.
        val word = when {
            tokens.any { it in HALF_WORDS } -> WindowAmountWord.HALF
            tokens.any { it in VENT_WORDS } -> WindowAmountWord.VENT
            else -> null
        }
        return WindowSlot(set, word)
    }

    /**
     * One scored phrase: its intent, the canonical form compared by similarity, and the raw token
     * set.
     */
    data class Phrase(val intent: VoiceIntent, val canonical: String, val words: Set<String>) {
        /**
         * Recomputed on each read from the full token set, stop words included.
         */
        val saysOff: Boolean get() = words.any { it in OFF_WORDS || it in STOP_WORDS }
    }
    data class IntentPhrases(val intent: VoiceIntent, val phrases: List<String>)

    /**
     * exact false means the off intent is only a fallback, so the command is confirmed.
     */
    data class OffTarget(val intent: VoiceIntent, val exact: Boolean)

    /**
     * NONE means no off wording, ASKED a negation or stop/take-away word, and EXACT an explicit
     * off verb.
     */
    enum class OffSide { NONE, ASKED, EXACT }
}
