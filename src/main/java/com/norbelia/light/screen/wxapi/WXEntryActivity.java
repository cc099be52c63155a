/*
 * Concrete login entry activity: behaviour comes from BaseWXLoginEntryActivity and injection from
 * InjectableWXEntryActivity.
 */
package com.norbelia.light.screen.wxapi;

import com.norbelia.total.activity.login.BaseWXLoginEntryActivity;

public final class WXEntryActivity extends InjectableWXEntryActivity {
    public static final int $stable = BaseWXLoginEntryActivity.$stable;
}
