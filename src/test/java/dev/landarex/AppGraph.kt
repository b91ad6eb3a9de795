package dev.landarex

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.lang.reflect.ParameterizedType
import javax.inject.Provider
import org.robolectric.Robolectric

/**
 * The app as Robolectric runs it for a test (the manifest's [LandaRexApp]) and the parts its Hilt
 * component joins: singletons from the component the app holds, view models as the component builds
 * them for an activity (a plain one: the app's own shows the activation screen while the gate is locked).
 */
object AppGraph {
    val app: LandaRexApp get() = ApplicationProvider.getApplicationContext()

    /** The singleton of type [T] that [component] holds (the app's own unless given), built on first use. */
    inline fun <reified T> get(component: Any = app.generatedComponent()): T {
        val field = component.javaClass.declaredFields.single {
            (it.genericType as? ParameterizedType)?.actualTypeArguments?.singleOrNull() == T::class.java
        }
        return (field.apply { isAccessible = true }.get(component) as Provider<*>).get() as T
    }

    /** The app's component built anew over the same storage: what the app's next start joins. */
    fun restarted(): Any = DaggerLandaRexApp_HiltComponents_SingletonC.builder()
        .applicationContextModule(ApplicationContextModule(app)).build()

    fun viewModels(
        activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get(),
    ): ViewModelProvider {
        val singleton = app.generatedComponent() as LandaRexApp_HiltComponents.SingletonC
        // The holder's constructor is Hilt-internal; the component only checks that one is given.
        val holder = SavedStateHandleHolder::class.java.getDeclaredConstructor(CreationExtras::class.java)
            .apply { isAccessible = true }
            .newInstance(MutableCreationExtras())
        val retained = singleton.retainedComponentBuilder().savedStateHandleHolder(holder).build()
            as LandaRexApp_HiltComponents.ActivityRetainedC
        val forActivity = retained.activityComponentBuilder().activity(activity).build()
            as DaggerLandaRexApp_HiltComponents_SingletonC.ActivityCImpl
        val factory = HiltViewModelFactory(
            forActivity.viewModelKeys,
            activity.defaultViewModelProviderFactory,
            forActivity.viewModelComponentBuilder,
        )
        return ViewModelProvider(activity, factory)
    }
}
