/*
 * Chooses the creation extras for MainActivity's lazy view model: an optional producer is asked
 * first, and the owner's default extras are the fallback.
 */
package com.norbelia.light.screen.activity;

import unnamed.ContentLambda;
import unnamed.CreationExtras;
import unnamed.ViewModelOwner;

public final class CreationExtrasProvider implements ContentLambda {
    final ContentLambda extrasProducer;
    final ViewModelOwner owner;

    public CreationExtrasProvider(ContentLambda contentLambda, ViewModelOwner viewModelOwner) {
        this.extrasProducer = contentLambda;
        this.owner = viewModelOwner;
    }

    @Override
    public final CreationExtras invoke() {
        // The producer is invoked on every call, and its result is not kept. MainActivity passes
        // null as the producer, so it always receives getDefaultViewModelCreationExtras().
        CreationExtras creationExtras;
        ContentLambda contentLambda = this.extrasProducer;
        // Falls back to the owner's default extras when no producer is given or it yields null
        return (contentLambda == null || (creationExtras = (CreationExtras) contentLambda.invoke()) == null) ? this.owner.getDefaultViewModelCreationExtras() : creationExtras;
    }
}
