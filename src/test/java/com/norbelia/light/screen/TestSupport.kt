/*
 * Test-only helpers: the user's privacy consent, given as the consent dialog stores it, and the
 * billing stand-in set to paid, which only tests may do.
 */
package com.norbelia.light.screen

import android.content.Context
import com.norbelia.total.utils.AGVipUtils

fun grantConsent(context: Context) {
    context.getSharedPreferences("ag_privacy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit()
}

fun setPaid(paid: Boolean) {
    AGVipUtils::class.java.getDeclaredField("paid").apply { isAccessible = true }.setBoolean(AGVipUtils, paid)
}
