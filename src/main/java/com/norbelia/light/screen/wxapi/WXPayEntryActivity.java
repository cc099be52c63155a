/*
 * Concrete pay entry activity: behaviour comes from BaseWXPayActivity and injection from
 * InjectableWXPayActivity.
 */
package com.norbelia.light.screen.wxapi;

import com.norbelia.total.activity.pay.BaseWXPayActivity;

public final class WXPayEntryActivity extends InjectableWXPayActivity {
    public static final int $stable = BaseWXPayActivity.$stable;
}
