/*
 * Hosts the app's main screen as Compose content. The activity owns a lazily built
 * LightScreenViewModel assembled from the three provider classes in this package, which read its
 * view-model store, default factory and default creation extras. onCreate hides the action bar and
 * sets content whose outer lambda wraps the themed root. The inner lambda fetches the view model
 * and passes it, with the activity, to MainRootScreen.showMainScreen.
 */
package com.norbelia.light.screen.activity;

import android.os.Bundle;

import androidx.activity.compose.ComponentActivityKt;
import androidx.appcompat.app.ActionBar;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.ViewModelLazy;

import com.norbelia.total.activity.base.AGBaseMainActivity;
import com.norbelia.total.ui.compose.components.AGThemeComponentsKt;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import unnamed.LightScreenViewModel;
import unnamed.MainRootScreen;

public final class MainActivity extends InjectableMainActivity {
    public static final int $stable = AGBaseMainActivity.$stable;
    /**
     * Passing null as the extras producer makes CreationExtrasProvider fall back to the activity's
     * default extras. The providers are only consulted when the lazy is first resolved, and the
     * instance is cached after that.
     */
    private final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LightScreenViewModel.class), new ViewModelStoreProvider(this), new DefaultFactoryProvider(this), new CreationExtrasProvider(null, this));

    public static final Unit onCreate$lambda$1(final MainActivity mainActivity, Composer composer, int i) {
        // When the low two bits of the change mask equal 2, nothing changed and the body is
        // skipped through skipToGroupEnd. The trace key is the same one given to composableLambda
        // in onCreate.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(772565630, i, -1, "com.norbelia.light.screen.activity.MainActivity.onCreate.<anonymous> (MainActivity.kt:73)");
            }
            AGThemeComponentsKt.AGThemeCompose(null, false, false, (Function2) ComposableLambdaKt.rememberComposableLambda(-556920131, true, new Function2<Composer, Integer, Unit>() {
                @Override
                public final Unit invoke(Composer composer2, Integer num) {
                    if (composer2.shouldExecute((num.intValue() & 3) != 2, num.intValue() & 1)) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-556920131, num.intValue(), -1, "com.norbelia.light.screen.activity.MainActivity.onCreate.<anonymous>.<anonymous> (MainActivity.kt:74)");
                        }
                        // Reading the view model here rather than in onCreate defers its creation
                        // to the first composition of this lambda.
                        MainRootScreen.showMainScreen(mainActivity, mainActivity.getViewModel(), composer2, LightScreenViewModel.$stable << 3);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        composer2.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            }, composer, 54), composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private final LightScreenViewModel getViewModel() {
        return (LightScreenViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(772565630, true, new Function2<Composer, Integer, Unit>() {
            @Override
            public final Unit invoke(Composer composer, Integer num) {
                return MainActivity.onCreate$lambda$1(MainActivity.this, composer, num.intValue());
            }
        }));
    }
}
