/*
 * Base for WXPayEntryActivity that wires in its dependencies. A listener registered in the
 * constructor fires once a context is available and calls inject, which takes the generated
 * component and injects the WXPayEntryActivity.
 */
package com.norbelia.light.screen.wxapi;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norbelia.total.activity.pay.BaseWXPayActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.WXPayComponent;

// Hilt injection base: injects WXPayEntryActivity once a context is available
public abstract class InjectableWXPayActivity extends BaseWXPayActivity implements GeneratedComponentManager<Object> {
    /**
     * Guards against injecting twice: once true, any further inject call from the listener or from
     * the base class does nothing.
     */
    private boolean injected = false;

    InjectableWXPayActivity() {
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
            ((WXPayComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectWXPayActivity((WXPayEntryActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
    }
}
