/*
 * Returns the owner's view-model store on each invoke, giving MainActivity's lazy view model the
 * store that holds its instance.
 */
package com.norbelia.light.screen.activity;

import unnamed.ContentLambda;
import unnamed.ViewModelOwner;
import unnamed.ViewModelStore;

public final class ViewModelStoreProvider implements ContentLambda {
    final ViewModelOwner owner;

    public ViewModelStoreProvider(ViewModelOwner viewModelOwner) {
        this.owner = viewModelOwner;
    }

    @Override
    public final ViewModelStore invoke() {
        return this.owner.getViewModelStore();
    }
}
