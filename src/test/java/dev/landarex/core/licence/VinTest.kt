package dev.landarex.core.licence

import org.junit.Assert.assertEquals
import org.junit.Test

/** Activation binds a licence to the car's VIN: the check digit decides whether a VIN is taken. */
class VinTest {
    @Test
    fun checkDigitDecidesValidity() {
        assertEquals(VinCheck.Valid("1M8GDM9AXKP042788"), Vin.check(" 1m8gdm9a-xkp042788 "))
        assertEquals(VinCheck.CheckDigitMismatch("1M8GDM9A1KP042788", 'X'), Vin.check("1M8GDM9A1KP042788"))
        assertEquals(VinProblem.LETTER_I_O_OR_Q, (Vin.check("1M8GDM9AXKPO42788") as VinCheck.Malformed).problem)
    }
}
