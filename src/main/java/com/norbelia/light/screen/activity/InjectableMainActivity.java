/*
 * Base for MainActivity that arranges injection. The constructor registers a context-available
 * listener, and that listener calls inject, which obtains the generated component and injects the
 * MainActivity instance.
 */
package com.norbelia.light.screen.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.norbelia.total.activity.base.AGBaseMainActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.AppComponent;
import unnamed.LightScreenViewModel;
import unnamed.MainActivityComponent;
import unnamed.PostureReportStore;

// Hilt injection base: injects MainActivity once a context is available
public abstract class InjectableMainActivity extends AGBaseMainActivity implements GeneratedComponentManager<Object> {
    /**
     * Set before the injection call, so a later inject from the listener or from the base class
     * that declares inject returns without injecting again.
     */
    private boolean injected = false;

    InjectableMainActivity() {
        // Registering in the constructor puts the listener in place before any context-available
        // event can be dispatched to it.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((MainActivityComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
    }

    /**
     * Builds LightScreenViewModel with the application context and the component's store, where
     * MainActivity's ViewModelLazy asks for its default factory.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        final PostureReportStore store = ((AppComponent) generatedComponent()).getPostureReportStore();
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return modelClass.cast(new LightScreenViewModel(getApplicationContext(), store));
            }
        };
    }
}
