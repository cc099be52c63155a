/* Stand-in for the maker's SDK: AnGuo, its privacy-consent and splash step (no splash ad). */
package com.norbelia.total

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog

object AnGuo {
    private const val PREFS = "ag_privacy"
    private const val KEY = "agreed"

    private var app: Application? = null

    fun init(application: Application) {
        app = application
    }

    /** Consent is the boolean key "agreed" in SharedPreferences "ag_privacy" (MODE_PRIVATE); false when absent. */
    val isAgreePrivacyPolicy: Boolean
        get() = app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getBoolean(KEY, false) ?: false

    fun startSplash(activity: Activity, target: Class<*>) {
        val prefs = activity.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY, false)) {
            openTarget(activity, target)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Privacy Policy")
            .setMessage("Please read and agree to the privacy policy to use this app.")
            .setCancelable(false)
            .setPositiveButton("Agree") { _, _ ->
                prefs.edit().putBoolean(KEY, true).apply()
                openTarget(activity, target)
            }
            .setNegativeButton("Decline") { _, _ -> activity.finish() }
            .show()
    }

    private fun openTarget(activity: Activity, target: Class<*>) {
        activity.startActivity(Intent(activity, target))
        activity.finish()
    }
}
