package dev.landarex.car

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.cars.CarCatalogue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/** C2: the car model is detected from the head unit's build properties, or chosen from the catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CarChoiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun detectedUntilChosenAndTheChoiceSurvivesARestart() {
        ShadowSystemProperties.override("ro.build.car.series", "Seal 06 DM-i")
        val detected = CarChoiceStore(context)
        assertEquals("seal_06", detected.car.value?.id)
        assertEquals(null, detected.chosen.value)

        val han = CarCatalogue.ALL.first { it.id == "han" }
        detected.choose(han)
        assertEquals(han, detected.car.value)

        val restarted = CarChoiceStore(context)
        assertEquals(han, restarted.car.value)
        assertEquals(han, restarted.chosen.value)
    }
}
