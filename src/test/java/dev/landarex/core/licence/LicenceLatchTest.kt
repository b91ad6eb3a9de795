/*
 * Checks LicenceLatch's pure decisions. It decides whether to open at start and which step to take
 * on a new validity, given whether the gate is open and whether the car is parked (null when
 * unknown). It also decides which entries stay reachable while unlicensed.
 */
package dev.landarex.core.licence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The gate in front of the app opens only on a valid licence, and a lost one locks in P. */
class LicenceLatchTest {
    private val claims = LicenceClaims(2, "L1", "3PZH", "1M8GDM9AXKP042788", "device-1", 0L, 10L, null, null, null)

    @Test
    fun opensOnlyWithAValidLicence() {
        assertTrue(LicenceLatch.atStart(Validity.Valid(claims)))
        // A token that needs an online check keeps the gate shut at start, even with valid claims.
        assertFalse(LicenceLatch.atStart(Validity.NeedsOnlineCheck(OnlineCheckReason.TOKEN_EXPIRED, claims)))
        assertEquals(LatchStep.OPEN, LicenceLatch.next(false, Validity.Valid(claims), null))
        assertEquals(LatchStep.STAY_LOCKED, LicenceLatch.next(false, Validity.Unactivated, true))
        assertEquals(LatchStep.STAY_LOCKED, LicenceLatch.next(false, Validity.Invalid(InvalidReason.BAD_SIGNATURE), true))
        assertFalse(LicenceLatch.allows(GatedEntry.MAIN_INTERFACE, licensed = false))
        assertTrue(LicenceLatch.allows(GatedEntry.ACTIVATION, licensed = false))
    }

    @Test
    fun aLostLicenceLocksOnlyWhenParked() {
        val lost = Validity.Invalid(InvalidReason.LICENCE_ENDED)
        assertEquals(LatchStep.LOCK_WHEN_PARKED, LicenceLatch.next(true, lost, false))
        // An unknown park state is handled like driving, so the lock is deferred.
        assertEquals(LatchStep.LOCK_WHEN_PARKED, LicenceLatch.next(true, lost, null))
        assertEquals(LatchStep.LOCK_NOW, LicenceLatch.next(true, lost, LicenceLatch.parked(LicenceLatch.GEAR_PARK)))
    }
}
