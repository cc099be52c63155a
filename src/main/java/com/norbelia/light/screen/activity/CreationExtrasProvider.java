/*
 * Chooses the creation extras for MainActivity's lazy view model: an optional producer is asked
 * first, and the owner's default extras are the fallback.
 */
package com.norbelia.light.screen.activity;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;

public final class CreationExtrasProvider implements Function0 {
    final Function0 extrasProducer;
    final HasDefaultViewModelProviderFactory owner;

    public CreationExtrasProvider(Function0 contentLambda, HasDefaultViewModelProviderFactory viewModelOwner) {
        this.extrasProducer = contentLambda;
        this.owner = viewModelOwner;
    }

    @Override
    public final CreationExtras invoke() {
        // The producer is invoked on every call, and its result is not kept. MainActivity passes
        // null as the producer, so it always receives getDefaultViewModelCreationExtras().
        CreationExtras creationExtras;
        Function0 contentLambda = this.extrasProducer;
        // Falls back to the owner's default extras when no producer is given or it yields null
        return (contentLambda == null || (creationExtras = (CreationExtras) contentLambda.invoke()) == null) ? this.owner.getDefaultViewModelCreationExtras() : creationExtras;
    }
}
