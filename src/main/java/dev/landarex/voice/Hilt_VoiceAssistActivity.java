/*
 * Base activity that wires dependency injection into VoiceAssistActivity. The constructor
 * registers a listener that calls inject() once a context is available, and inject() casts the
 * lazily created activity component to the generated injector. onCreate attaches the saved-state
 * holder, and onDestroy clears it. The component manager and the injected flag keep creation and
 * injection to once per activity.
 */
package dev.landarex.voice;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;


public abstract class Hilt_VoiceAssistActivity extends VoiceSessionHost implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that a manager published inside the lock is seen by threads that read it outside
     * the lock.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Set on the first inject() and never reset, so later calls do nothing.
     */
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_VoiceAssistActivity() {
        // The listener is registered in the constructor so it is in place before any context is
        // dispatched.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_VoiceAssistActivity.this.inject();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager_2().generatedComponent();
    }

    public final ActivityComponentManager componentManager_2() {
        // Double-checked locking: the unsynchronised check avoids taking the lock once the manager
        // exists, and the second check stops two threads from each creating one.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public GeneratedComponentManager componentManager() {
        return componentManager_2();
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        // The flag is set before injecting, so a re-entrant call during injection is also a no-op.
        if (!this.injected) {
            this.injected = true;
            ((VoiceAssistActivity_GeneratedInjector) generatedComponent()).injectVoiceAssistActivity((VoiceAssistActivity) this);
        }
    }

    private void initSavedStateHandleHolder() {
        // The holder is attached only when the application is itself a GeneratedComponentManager.
        // Otherwise the field stays null, and onDestroy skips clearing it.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder savedStateHandleHolder = componentManager_2().getSavedStateHandleHolder();
            this.savedStateHandleHolder = savedStateHandleHolder;
            // Extras are supplied only when the holder reports itself invalid, so a valid holder
            // keeps the extras it already has.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, once the base activity has finished its own creation.
        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        // The null check covers the case where initSavedStateHandleHolder never attached a holder.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
