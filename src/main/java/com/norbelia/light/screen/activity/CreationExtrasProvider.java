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

    public CreationExtrasProvider(Function0 extrasProducer, HasDefaultViewModelProviderFactory owner) {
        this.extrasProducer = extrasProducer;
        this.owner = owner;
    }

    @Override
    public final CreationExtras invoke() {
        // The producer is invoked on every call, and its result is not kept. MainActivity passes
        // null as the producer, so it always receives getDefaultViewModelCreationExtras().
        CreationExtras creationExtras;
        // Falls back to the owner's default extras when no producer is given or it yields null
        return (this.extrasProducer == null || (creationExtras = (CreationExtras) this.extrasProducer.invoke()) == null) ? this.owner.getDefaultViewModelCreationExtras() : creationExtras;
    }
}
