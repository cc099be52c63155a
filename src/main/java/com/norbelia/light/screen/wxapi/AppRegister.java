/*
 * Declares no members; all behaviour comes from AGAppRegister, and $stable copies its constant.
 */
package com.norbelia.light.screen.wxapi;

import com.norbelia.total.activity.pay.AGAppRegister;

public final class AppRegister extends AGAppRegister {
    public static final int $stable = AGAppRegister.$stable;
}
