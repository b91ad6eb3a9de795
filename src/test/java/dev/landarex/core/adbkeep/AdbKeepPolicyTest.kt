package dev.landarex.core.adbkeep

import dev.landarex.core.helper.SettingValue
import org.junit.Assert.assertEquals
import org.junit.Test

/** ADB is written back on only when it was activated here, the port is gone and adb_enabled reads 0. */
class AdbKeepPolicyTest {
    private fun step(record: Boolean = true, permission: Boolean = true, port: Boolean = false, enabled: SettingValue? = SettingValue.Number(0)) =
        AdbKeepPolicy.step(KeepInputs(record, permission, port, enabled))

    @Test
    fun writesOnlyWhenAdbWasTurnedOff() {
        assertEquals(KeepStep.WRITE, step())
        assertEquals(KeepStep.NOT_ACTIVATED, step(record = false))
        assertEquals(KeepStep.PORT_ANSWERS, step(port = true))
        assertEquals(KeepStep.NO_PERMISSION, step(permission = false))
        assertEquals(KeepStep.NOTHING_TO_WRITE, step(enabled = SettingValue.Number(1)))
        assertEquals(KeepStep.SETTING_UNKNOWN, step(enabled = null))
    }
}
