/*
 * Drives the app's entry points under Robolectric. The launcher intent must open SplashActivity,
 * whose consent dialog either finishes it with nothing started or stores consent and opens
 * MainActivity. Other tests check that MainActivity's LightScreenViewModel writes settings through
 * to PostureReportStore, that both callback activities set their superclass's injected flag and
 * finish, and that AppRegister alone receives its broadcast.
 */
package com.norbelia.light.screen

import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.norbelia.light.screen.activity.MainActivity
import com.norbelia.light.screen.activity.SplashActivity
import com.norbelia.light.screen.wxapi.AppRegister
import com.norbelia.light.screen.wxapi.WXEntryActivity
import com.norbelia.light.screen.wxapi.WXPayEntryActivity
import com.norbelia.total.AnGuo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.LightScreenViewModel
import unnamed.PostureReportStore

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Resolves the launcher intent instead of naming the activity, so the manifest entry is
     * checked too. After setup() has run create, start and resume, the consent dialog is showing.
     */
    private fun launchSplash(): SplashActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    /**
     * The cast throws if the newest dialog is not an AlertDialog. Idling afterwards lets the
     * activity start or finish that the click handler causes happen before any assertion.
     */
    private fun answerConsent(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherReachesMainOnlyAfterConsent() {
        // Declining must come first: it stores nothing, so the next launch asks for consent again.
        val declined = launchSplash()
        answerConsent(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(declined.isFinishing)
        assertNull(shadowOf(declined).nextStartedActivity)
        assertFalse(AnGuo.isAgreePrivacyPolicy)

        val splash = launchSplash()
        answerConsent(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AnGuo.isAgreePrivacyPolicy)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainActivityViewModelComesFromItsFactoryWithAWorkingStore() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // ViewModelProvider reuses the instance in the activity's ViewModelStore, or else builds
        // one through the activity's default factory.
        val viewModel = ViewModelProvider(activity)[LightScreenViewModel::class.java]
        viewModel.setRaiseToWakeEnabled(false)
        assertFalse(PostureReportStore(app).loadConfig().raiseToWakeEnabled)
        assertFalse(viewModel.uiState.value.config.raiseToWakeEnabled)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun wxCallbacksStartGetInjectedAndFinish() {
        for (type in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val activity = Robolectric.buildActivity(type).setup().get()
            // getDeclaredField sees only fields declared on the direct superclass and throws
            // NoSuchFieldException otherwise.
            val injected = type.superclass.getDeclaredField("injected").apply { isAccessible = true }
            assertTrue(injected.getBoolean(activity))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun appRegisterReceivesItsBroadcast() {
        val intent = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.packageName)
        val receivers = shadowOf(app).getReceiversForIntent(intent)
        // single() throws unless exactly one receiver matches the package-restricted intent.
        assertTrue(receivers.single() is AppRegister)
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
