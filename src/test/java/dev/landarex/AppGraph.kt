package dev.landarex

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule

/**
 * The app's view models as its Hilt component builds them for an activity, for page tests from
 * behind the licence gate (the activity is a plain one: the app's own shows the activation screen).
 */
object AppGraph {
    fun viewModels(activity: ComponentActivity): ViewModelProvider {
        val singleton = DaggerLandaRexApp_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(activity.application))
            .build()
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
