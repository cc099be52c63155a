/* Stand-in for the maker's SDK: BaseWXLoginEntryActivity, WeChat's sign-in callback activity (not rebuilt: it just finishes). */
package com.norbelia.total.activity.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseWXLoginEntryActivity : AppCompatActivity() {
    protected open fun inject() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
        finish()
    }
}
