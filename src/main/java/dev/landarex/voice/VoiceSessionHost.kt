package dev.landarex.voice

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Display
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.Lazy
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.voice.HostPlacement
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.licence.LicenceGate
import dev.landarex.ui.VoiceSessionPanel
import dev.landarex.ui.VoiceViewModel
import javax.inject.Inject

/**
 * The activity that hosts one voice session on the default display: the assist entry
 * ([VoiceAssistActivity]) and the wheel key's session activity ([VoiceSessionActivity]). It holds
 * the session the [VoiceSessionRouter] started for its press, shows the session panel, and goes
 * away when the router is done with it.
 *
 * A voice session sits behind the licence: without one ([GatedEntry.VOICE_SESSION]) the host
 * closes at once and no session is started or held.
 */
abstract class VoiceSessionHost : ComponentActivity() {

    @Inject
    lateinit var routerLazy: Lazy<VoiceSessionRouter>

    @Inject
    lateinit var voiceLazy: Lazy<VoiceController>

    @Inject
    lateinit var gate: LicenceGate

    /** Which press this host stands for. */
    abstract val entry: VoiceEntry

    /** Whether the launch intent may inject debug input into the session. */
    open fun debugInjection(intent: Intent?): Boolean =
        intent?.hasExtra(VoiceAssistActivity.EXTRA_DEBUG_TRANSCRIPT) == true

    /** The display this host is on; [Display.INVALID_DISPLAY] when unknown. */
    val hostDisplayId: Int
        get() = runCatching { display?.displayId }.getOrNull() ?: Display.INVALID_DISPLAY

    /** Set when the router ends the session and finishes this host. */
    private var finishedBySession = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val createdAt = SystemClock.uptimeMillis()
        // Injection happens inside super.onCreate.
        super.onCreate(savedInstanceState)
        if (!gate.allows(GatedEntry.VOICE_SESSION)) {
            finish()
            return
        }
        val router = routerLazy.get()
        val times = pressTimesOf(intent, createdAt)
        when (router.placement(this, entry)) {
            HostPlacement.SHOW_HERE -> Unit
            HostPlacement.MOVE_TO_DEFAULT -> {
                router.moveToDefaultDisplay(entry, times)
                finish()
                return
            }
            HostPlacement.GIVE_UP -> {
                finish()
                return
            }
        }
        if (!router.attachHost(this, entry, times)) {
            finish()
            return
        }
        if (debugInjection(intent)) {
            intent.getStringExtra(VoiceAssistActivity.EXTRA_DEBUG_TRANSCRIPT)?.let { voiceLazy.get().debugInjectTranscript(it) }
        }
        val viewModel = VoiceViewModel(voiceLazy.get(), router)
        setContent { VoiceSessionPanel(viewModel) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!gate.allows(GatedEntry.VOICE_SESSION)) {
            finish()
            return
        }
        // The assist button pressed again while this host is up.
        if (entry == VoiceEntry.ASSIST &&
            !routerLazy.get().assistAgain(this, pressTimesOf(intent, SystemClock.uptimeMillis()))
        ) {
            finish()
        }
    }

    override fun onDestroy() {
        // Only a host that injected and held a session has anything to hand back.
        if (::routerLazy.isInitialized && ::gate.isInitialized && gate.allows(GatedEntry.VOICE_SESSION)) {
            routerLazy.get().detachHost(this, finishedBySession)
        }
        super.onDestroy()
    }

    /** The router is done with this host. */
    fun finishSession() {
        finishedBySession = true
        finish()
    }
}

/** The press times an assist launch carries: the launch time the system put in the intent, and when the host was created. */
internal fun pressTimesOf(intent: Intent?, hostCreatedAt: Long): PressTimes =
    PressTimes(
        launchAt = intent?.getLongExtra(VoiceSessionActivityKt.EXTRA_LAUNCH_TIME, 0L)?.takeIf { it > 0L },
        hostCreatedAt = hostCreatedAt,
    )
