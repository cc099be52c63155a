/* Stand-in for the maker's SDK: BaseWXPayActivity, WeChat's pay callback activity (not rebuilt: it grants nothing and just finishes). */
package com.norbelia.total.activity.pay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseWXPayActivity : AppCompatActivity() {
    protected open fun inject() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
        finish()
    }
}
