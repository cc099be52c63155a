/*
 * Supplies the owner's default view-model factory on each invoke, acting as the factory source for
 * MainActivity's lazy view model; nothing is cached here.
 */
package com.norbelia.light.screen.activity;

import androidx.lifecycle.ViewModelProvider;

import unnamed.ContentLambda;
import unnamed.ViewModelOwner;

public final class DefaultFactoryProvider implements ContentLambda {
    final ViewModelOwner owner;

    public DefaultFactoryProvider(ViewModelOwner viewModelOwner) {
        this.owner = viewModelOwner;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.owner.getDefaultViewModelProviderFactory();
    }
}
