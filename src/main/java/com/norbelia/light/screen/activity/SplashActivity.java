/*
 * Launch activity that, after the base activity's setup, passes itself and MainActivity's class to
 * the shared AnGuo splash routine.
 */
package com.norbelia.light.screen.activity;

import android.os.Bundle;

import com.norbelia.total.AnGuo;
import com.norbelia.total.activity.base.AGBaseActivity;

public final class SplashActivity extends AGBaseActivity {
    public static final int $stable = AGBaseActivity.$stable;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnGuo.INSTANCE.startSplash(this, MainActivity.class);
    }
}
