/*
 * Supplies the owner's default view-model factory on each invoke, acting as the factory source for
 * MainActivity's lazy view model; nothing is cached here.
 */
package com.norbelia.light.screen.activity;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

public final class DefaultFactoryProvider implements Function0 {
    final HasDefaultViewModelProviderFactory owner;

    public DefaultFactoryProvider(HasDefaultViewModelProviderFactory owner) {
        this.owner = owner;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.owner.getDefaultViewModelProviderFactory();
    }
}
