/* Stand-in for the maker's SDK: AGBaseActivity, the SDK's base AppCompat activity. */
package com.norbelia.total.activity.base

import androidx.appcompat.app.AppCompatActivity

open class AGBaseActivity : AppCompatActivity()
