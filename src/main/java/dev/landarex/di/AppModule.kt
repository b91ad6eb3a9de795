/*
 * Builds the process-wide objects by hand and lets Hilt share each one. The application context
 * feeds the key store, which feeds the ADB client. The supervisor scope below is handed to the
 * trips feature.
 */
package dev.landarex.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dev.landarex.BuildConfig
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.car.AppTokenStore
import dev.landarex.car.VehicleServiceName
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.service.AndroidIgnitionServiceControl
import dev.landarex.service.IgnitionServiceControl
import dev.landarex.trips.TripsFeature
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The process-wide objects that have no injectable constructor of their own. Each is built once
 * per process.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The app's long-lived scope; one failed job does not cancel the others. */
    @Provides
    @Singleton
    fun scope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Built from the application context, not an activity's, so a singleton holds no screen.
     */
    @Provides
    @Singleton
    fun adbKeyStore(@ApplicationContext context: Context): AdbKeyStore = AdbKeyStore(context)

    /**
     * Hilt passes the key store from adbKeyStore, so the client and that provider share one store.
     */
    @Provides
    @Singleton
    fun adbClient(keys: AdbKeyStore): AdbClient = AdbClient(keys)

    @Provides
    @Singleton
    fun helperBinderChannel(tokens: AppTokenStore): HelperBinderChannel = HelperBinderChannel(tokens)

    @Provides
    @Singleton
    fun vehicleServiceName(): VehicleServiceName = VehicleServiceName()

    /**
     * Gets the shared scope from scope() and this build's version name, so its jobs run on
     * Dispatchers.Default under one supervisor.
     */
    @Provides
    @Singleton
    fun tripsFeature(@ApplicationContext context: Context, scope: CoroutineScope): TripsFeature =
        TripsFeature(context, scope, BuildConfig.VERSION_NAME)

    /**
     * Binds the interface to its Android implementation, so everything injecting
     * IgnitionServiceControl gets this one object.
     */
    @Provides
    @Singleton
    fun ignitionServiceControl(@ApplicationContext context: Context): IgnitionServiceControl =
        AndroidIgnitionServiceControl(context)

    @Provides
    @Singleton
    fun guidanceStore(): GuidanceStore = GuidanceStore()
}
