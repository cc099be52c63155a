/* Stand-in for the maker's SDK: AGAppRegister, the receiver that registers the app with WeChat (not rebuilt: does nothing). */
package com.norbelia.total.activity.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class AGAppRegister : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
