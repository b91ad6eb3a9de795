/*
 * Turns facts supplied by the caller into enum decisions and holds no state of its own. Those
 * facts are whether a phone is connected, how the action was started, the mic probe result, an
 * earlier path, the display and move count, and whether recording is on. The chosen microphone
 * path then fixes where the panel appears, and the display rules limit how often the host is
 * moved.
 */
package dev.landarex.core.voice

/**
 * Правила, по которым голосовое действие расходится по хостам: какой путь микрофона
 * выбрать, где показать панель и что делать с нажатием во время записи.
 */
object VoicePathRules {

    /** Дисплей по умолчанию. */
    const val DEFAULT_DISPLAY_ID = 0

    /** Сколько раз хост можно перенести на дисплей по умолчанию. */
    const val MAX_HOST_MOVES = 1

    /**
     * Выбирает путь микрофона. Уже выбранный путь, кроме [VoiceMicPath.APP_OPEN], сохраняется.
     */
    fun choose(
        hasPhone: Boolean,
        entry: VoiceEntry,
        probe: MicProbeResult,
        prior: VoiceMicPath? = null,
    ): VoiceMicPath = when {
        // С телефоном или с экрана — всегда через открытое приложение.
        hasPhone || entry == VoiceEntry.ON_SCREEN -> VoiceMicPath.APP_OPEN
        // A prior SESSION_ACTIVITY or DIRECT is kept as it is, but a prior APP_OPEN is decided
        // again. This runs after the phone and on-screen check and before the probe is looked at.
        prior != null && prior != VoiceMicPath.APP_OPEN -> prior
        // Without a phone and without a reusable prior path, ASSIST always gets SESSION_ACTIVITY,
        // whatever the probe says.
        entry == VoiceEntry.ASSIST -> VoiceMicPath.SESSION_ACTIVITY
        // WHEEL_KEY with no phone, no prior path and NOT_SILENCED gives DIRECT. SILENCED or any
        // other result falls through to SESSION_ACTIVITY.
        probe == MicProbeResult.NOT_SILENCED -> VoiceMicPath.DIRECT
        else -> VoiceMicPath.SESSION_ACTIVITY
    }

    /**
     * Нужна ли проверка микрофона: только без телефона, для кнопки на руле или
     * ключевого слова, и пока путь ещё не выбран.
     */
    fun needsProbe(
        hasPhone: Boolean,
        entry: VoiceEntry,
        prior: VoiceMicPath? = null,
    ): Boolean = !hasPhone
        && (entry == VoiceEntry.WHEEL_KEY || entry == VoiceEntry.WAKE_WORD)
        && prior == null

    /** Что делать, если хост опаздывает: ждать, пока микрофон заглушён, иначе выполнять напрямую. */
    fun onHostLate(probe: MicProbeResult): HostLate = when (probe) {
        // Only SILENCED keeps waiting; every other probe result runs directly.
        MicProbeResult.SILENCED -> HostLate.KEEP_WAITING
        else -> HostLate.RUN_DIRECTLY
    }

    /** Где именно этот путь показывает панель. */
    fun panelFor(path: VoiceMicPath): VoicePanelHost = when (path) {
        VoiceMicPath.APP_OPEN -> VoicePanelHost.IN_APP
        VoiceMicPath.SESSION_ACTIVITY -> VoicePanelHost.SESSION_ACTIVITY
        VoiceMicPath.DIRECT -> VoicePanelHost.KEY_SERVICE_WINDOW
    }

    /**
     * Где показывать хост: на дисплее по умолчанию — здесь, иначе перенести,
     * пока не исчерпаны переносы, а затем отказаться.
     */
    fun placement(displayId: Int?, moves: Int): HostPlacement = when {
        // A null display id is treated like the default display.
        displayId == null || displayId == DEFAULT_DISPLAY_ID -> HostPlacement.SHOW_HERE
        // With MAX_HOST_MOVES = 1, display 2 with moves 0 gives MOVE_TO_DEFAULT, and moves 1 gives
        // GIVE_UP.
        moves < MAX_HOST_MOVES -> HostPlacement.MOVE_TO_DEFAULT
        else -> HostPlacement.GIVE_UP
    }

    /** Что делать с нажатием: во время записи — отмена, иначе замена или запуск. */
    fun pressOver(recording: Boolean, keyIsVoice: Boolean): PressOver = when {
        // Recording is checked first, so a press during recording cancels even when it comes from
        // the voice key.
        recording -> PressOver.CANCEL
        keyIsVoice -> PressOver.REPLACE
        else -> PressOver.START
    }
}
