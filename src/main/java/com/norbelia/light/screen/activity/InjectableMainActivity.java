/*
 * Base for MainActivity that arranges injection. The constructor registers a context-available
 * listener, and that listener calls inject, which obtains the generated component and injects the
 * MainActivity instance.
 */
package com.norbelia.light.screen.activity;

import android.content.Context;

import com.norbelia.total.activity.base.AGBaseMainActivity;

import unnamed.GeneratedComponentManager;
import unnamed.MainActivityComponent;
import unnamed.OnContextAvailableListener;
import unnamed.UnsafeCasts;

// Hilt injection base: injects MainActivity once a context is available
public abstract class InjectableMainActivity extends AGBaseMainActivity {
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
}
