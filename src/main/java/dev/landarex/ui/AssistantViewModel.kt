/*
 * Shares the controller's ui property as is and hands each setter's arguments unchanged to the
 * same-named controller method, keeping no state of its own.
 */
package dev.landarex.ui

import androidx.lifecycle.ViewModel

import dev.landarex.assistant.AssistantController

/** тонкая обёртка над контроллером для экрана настроек. */
class AssistantViewModel(private val controller: AssistantController) : ViewModel() {

    val ui = controller.ui

    fun setPremiumServer(url: String) = controller.setPremiumServer(url)

    /**
     * A null token is passed through to the controller as is.
     */
    fun setYandex(clientId: String, token: String?) = controller.setYandex(clientId, token)

    fun setYoutubeKey(key: String) = controller.setYoutubeKey(key)
}
