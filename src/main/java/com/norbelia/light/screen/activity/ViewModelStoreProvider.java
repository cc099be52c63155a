/*
 * Returns the owner's view-model store on each invoke, giving MainActivity's lazy view model the
 * store that holds its instance.
 */
package com.norbelia.light.screen.activity;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

public final class ViewModelStoreProvider implements Function0 {
    final ViewModelStoreOwner owner;

    public ViewModelStoreProvider(ViewModelStoreOwner owner) {
        this.owner = owner;
    }

    @Override
    public final ViewModelStore invoke() {
        return this.owner.getViewModelStore();
    }
}
