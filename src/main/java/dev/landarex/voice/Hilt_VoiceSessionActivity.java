/*
 * Base activity that wires dependency injection into VoiceSessionActivity. A context-available
 * listener added in the constructor triggers inject(), which casts the lazily built activity
 * component to the session injector. onCreate attaches a saved-state holder and onDestroy clears
 * it. Both the component manager and the injected flag ensure that creation and injection each
 * happen once per activity.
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


public abstract class Hilt_VoiceSessionActivity extends VoiceSessionHost implements GeneratedComponentManager<Object> {
    /**
     * Volatile makes a manager assigned under the lock visible to later unsynchronised reads.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Becomes true on the first inject() and stays true, so repeat calls skip injection.
     */
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_VoiceSessionActivity() {
        // Registering here ensures the listener exists before the activity receives its context.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_VoiceSessionActivity.this.inject();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager_2().generatedComponent();
    }

    public final ActivityComponentManager componentManager_2() {
        // The first check skips locking once the manager is set, and the second check, under the
        // lock, prevents a duplicate creation when two threads race.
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
        // The flag is flipped before the injector runs, so nested calls return without injecting a
        // second time.
        if (!this.injected) {
            this.injected = true;
            ((VoiceSessionActivity_GeneratedInjector) generatedComponent()).injectVoiceSessionActivity((VoiceSessionActivity) this);
        }
    }

    private void initSavedStateHandleHolder() {
        // Without a GeneratedComponentManager application, no holder is attached and the field
        // remains null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder savedStateHandleHolder = componentManager_2().getSavedStateHandleHolder();
            this.savedStateHandleHolder = savedStateHandleHolder;
            // An invalid holder receives the default creation extras, while a valid one is left
            // untouched.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called only after super.onCreate has completed.
        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        // Skips clearing when no holder was attached in onCreate.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
