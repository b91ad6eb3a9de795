package dev.landarex.ui.screens

import androidx.lifecycle.ViewModel
import dev.landarex.update.UpdateManager
import dev.landarex.update.UpdateUi
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel-обёртка над [UpdateManager]: отдаёт UI состояние обновления и пробрасывает действия.
 */
class UpdatesViewModel(private val updates: dev.landarex.update.UpdateManager) : ViewModel() {
    /**
     * Текущий снимок состояния обновления из [UpdateManager].
     */
    val ui: StateFlow<UpdateUi> = updates.ui

    /**
     * These actions delegate straight to UpdateManager and add no checks or state of their own.
     */
    fun checkNow() = updates.checkNow()

    fun download() = updates.download()

    fun cancelDownload() = updates.cancelDownload()

    fun install() = updates.install()

    /**
     * Открывает системную настройку «Установка неизвестных приложений».
     */
    fun openUnknownAppsSetting() = updates.openUnknownAppsSetting()

    /** Скрывает карточку обновления на главном экране. */
    fun dismissHomeCard() = updates.dismissHomeCard()
}
