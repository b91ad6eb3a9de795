/*
 * Gives code that Hilt does not inject a way to reach the app-wide HudFeature.
 */
package dev.landarex.hud

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Reaches the [HudFeature] from code that Hilt does not inject.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface HudEntryPoint {
    fun hudFeature(): HudFeature

    companion object {
        /**
         * Looks the entry point up on the application's singleton component from any Context.
         */
        fun of(context: Context): HudFeature =
            EntryPointAccessors.fromApplication(context, HudEntryPoint::class.java).hudFeature()
    }
}
