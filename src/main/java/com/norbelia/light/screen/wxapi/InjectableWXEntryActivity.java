/*
 * Base for WXEntryActivity that injects its dependencies. The constructor registers a listener for
 * when a context becomes available, and the listener runs inject, which fetches the generated
 * component and injects the WXEntryActivity.
 */
package com.norbelia.light.screen.wxapi;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norbelia.total.activity.login.BaseWXLoginEntryActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.WXEntryComponent;

// Hilt injection base: injects WXEntryActivity once a context is available
public abstract class InjectableWXEntryActivity extends BaseWXLoginEntryActivity implements GeneratedComponentManager<Object> {
    /**
     * Flipped before the component call, so a second inject, whether from the listener or from the
     * base class, returns without injecting again.
     */
    private boolean injected = false;

    InjectableWXEntryActivity() {
        // The listener is added at construction, so it exists before the activity receives a
        // context.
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
            ((WXEntryComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectWXEntryActivity((WXEntryActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
    }
}
