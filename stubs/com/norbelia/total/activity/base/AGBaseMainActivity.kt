/* Stand-in for the maker's SDK: AGBaseMainActivity, the SDK's base for the app's main activity. */
package com.norbelia.total.activity.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class AGBaseMainActivity : AppCompatActivity() {
    protected open fun inject() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
    }
}
