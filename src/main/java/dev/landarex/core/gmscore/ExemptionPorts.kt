package dev.landarex.core.gmscore

import dev.landarex.core.shell.CommandDelivery

/** The four ways the exemption acts on the outside world. */
interface ExemptionPorts {
    fun installed(packageName: String): Boolean

    fun exempt(packageName: String): Boolean

    /** Sends the command. */
    suspend fun send(command: String): CommandDelivery

    /** Whether the privileged channel is ready to carry a command. */
    suspend fun channelReady(): Boolean
}
