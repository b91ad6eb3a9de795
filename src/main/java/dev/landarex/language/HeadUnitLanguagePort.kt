package dev.landarex.language

import android.content.res.Resources
import dev.landarex.car.HelperSupervisor
import dev.landarex.core.cluster.Priv
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.awaitBlocking
import dev.landarex.core.language.HeadUnitLanguage
import dev.landarex.core.language.LocaleCapture
import dev.landarex.core.language.LocaleExperiment
import dev.landarex.core.language.LocaleReadout
import dev.landarex.helper.IVehicleHelper
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * The head-unit language experiment's way to the helper: the locale reads and the two
 * mechanisms that switch it, each a single helper call carrying its own outcome.
 */
class HeadUnitLanguagePort @Inject constructor(private val supervisor: HelperSupervisor) {

    /** Runs the blocking helper calls, so a wedged binder call cannot hold up the caller. */
    private val callScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The three locale reads, turned into one capture. */
    suspend fun capture(): Priv<LocaleCapture> =
        call(HelperOp.HEAD_UNIT_LANGUAGE) { LocaleReadout.decode(it.languageReadout()).toCapture() }

    /** Applies [locale] to the live configuration. */
    suspend fun configUpdate(locale: String): Priv<PrivilegedOutcome> =
        outcome(call(HelperOp.HEAD_UNIT_LANGUAGE) { PrivilegedOutcome.decode(it.languageConfigUpdate(locale)) })

    /** Writes [locale] to `persist.sys.locale`. */
    suspend fun setPersistLocale(locale: String): Priv<PrivilegedOutcome> =
        outcome(call(HelperOp.HEAD_UNIT_LANGUAGE) { PrivilegedOutcome.decode(it.languageSetPersistLocale(locale)) })

    /** The registered system services whose names speak of language. */
    suspend fun vendorLanguageServices(): Priv<List<String>> =
        call(HelperOp.CLUSTER) {
            LocaleExperiment.vendorLanguageCandidates(
                it.clusterRegisteredServices().orEmpty().lines().filter(String::isNotBlank),
            )
        }

    /** Whether the system's own locale list offers Russian. */
    fun systemListsRussian(): Boolean =
        HeadUnitLanguage.listsRussian(Resources.getSystem().assets.locales.toList())

    /** Only Done counts as success; any other outcome is a refusal that carries it. */
    private fun outcome(result: Priv<PrivilegedOutcome>): Priv<PrivilegedOutcome> = when (result) {
        is Priv.Ok -> if (result.value is PrivilegedOutcome.Done) result else Priv.Refused(result.value.describe(), result.value)
        is Priv.Failure -> result
    }

    /** Runs [block] against the helper that serves [op], off the main thread and within the op's time. */
    private suspend fun <T> call(op: HelperOp, block: (IVehicleHelper) -> T): Priv<T> = withContext(Dispatchers.IO) {
        val helper = supervisor.helperFor(op)
        if (helper == null) {
            val protocol = supervisor.lastKnownProtocol
            return@withContext if (protocol != null && !HelperProtocol.supports(protocol, op)) {
                Priv.Unsupported("the running helper speaks protocol $protocol")
            } else {
                Priv.Unavailable("the privileged helper is not reachable")
            }
        }
        awaitBlocking<Priv<T>>(callScope, HelperProtocol.timeoutMillis(op)) {
            try {
                Priv.Ok(block(helper))
            } catch (e: Exception) {
                Priv.Unavailable("the helper failed on $op: ${e.javaClass.simpleName}")
            }
        } ?: Priv.Unavailable("the helper did not answer $op in time")
    }
}
