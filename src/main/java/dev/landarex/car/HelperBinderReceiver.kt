package dev.landarex.car

import dev.landarex.helper.HelperBinderChannel
import javax.inject.Inject

/** The manifest's receiver of the helper's binder announcement. */
class HelperBinderReceiver : Hilt_HelperBinderReceiver() {

    @Inject lateinit var holder: HelperBinderChannel

    override fun channel(): HelperBinderChannel = holder
}
