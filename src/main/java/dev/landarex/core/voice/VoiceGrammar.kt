package dev.landarex.core.voice

/**
 * On-device voice command grammar: the Russian phrase lists recognised for each [VoiceIntent].
 */
object VoiceGrammar {

    /** "A/C" as spoken, split into two tokens. */
    private const val AIR_CON_FIRST = "эй"
    /**
     * The AC_ON and AC_OFF lists spell these two tokens out in this order ("включи эй си",
     * "выключи эй си"). A change to either spelling here should be made there too, or the two will
     * no longer agree.
     */
    private const val AIR_CON_SECOND = "си"

    const val FLOOR: Double = 0.34

    private const val MIN_NAME_LETTERS = 3

    /**
     * This word also appears as a separate word inside ordinary phrases, such as "батарея не
     * горячая" (BATTERY_TEMPERATURE) and "ничего не видно" and "стекла запотели ничего не видно"
     * (FRONT_DEFROST_ON).
     */
    private const val NOT = "не"

    /**
     * This value is in Latin letters, while every phrase in RULES is Cyrillic, so it can never
     * equal a word of any phrase.
     */
    const val UNKNOWN_TOKEN = "unk"

    /**
     * Several short phrases sit inside longer phrases of other intents. For example, "на максимум"
     * (FAN_MAX) is inside "кондиционер на максимум" (MAX_COOLING) and "обогрев на максимум"
     * (MAX_HEATING), and "на лицо" (BLOW_FACE) is inside "на лицо и ноги" (BLOW_FACE_FEET).
     * Likewise "обдув на" (SET_FAN) is inside "обдув на лицо" (BLOW_FACE), and "включи
     * кондиционер" (CLIMATE_ON) is inside "включи кондиционер на стекла" (BLOW_SCREEN).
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

}
