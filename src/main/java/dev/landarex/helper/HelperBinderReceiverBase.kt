package dev.landarex.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Takes the helper's announcement ([HelperAnnouncer]): its binder and token go to the app's
 * [HelperBinderChannel], which keeps the binder only with our token.
 */
abstract class HelperBinderReceiverBase : BroadcastReceiver() {

    /** The channel the announcement is handed to. */
    protected abstract fun channel(): HelperBinderChannel

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION) return
        val extras = intent.extras ?: return
        channel().deliver(extras.getBinder(HelperAnnouncer.EXTRA_BINDER), extras.getString(HelperAnnouncer.EXTRA_TOKEN))
    }

    companion object {
        const val ACTION = "dev.landarex.action.HELPER_BINDER"
    }
}
