package com.tencent.calvaza

import android.content.Intent
import android.os.Looper
import com.tencent.calvaza.login.fragment.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's start: the manifest's Application (WRApplication, which runs WRApplicationContext
 * and the module initializers; robolectric.properties names it) and the launcher activity. With no
 * account logged in, the launcher opens the login screen in CalvaZaFragmentActivity, and that screen
 * shows LoginFragment.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Test
    fun theLauncherOpensTheLoginScreenWhenNoAccountIsLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is WRApplication)
        // onCreate ran through to the end: the instance is set and this is the main process.
        assertNotNull(WRApplicationContext.sharedInstance())
        assertTrue(WRApplicationContext.isMainProcess())

        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val next: Intent? = shadowOf(app).nextStartedActivity
        assertNotNull(next)
        val expected = CalvaZaFragmentActivity.createIntentForLogin(app)
        assertEquals(CalvaZaFragmentActivity::class.java.name, next!!.component?.className)
        assertEquals(
            expected.getIntExtra(CalvaZaFragmentActivity.ARG_GOTO_FRAGMENT, 0),
            next.getIntExtra(CalvaZaFragmentActivity.ARG_GOTO_FRAGMENT, 0)
        )
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun theFirstScreenShowsTheLoginFragment() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(
            CalvaZaFragmentActivity::class.java,
            CalvaZaFragmentActivity.createIntentForLogin(app)
        ).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val fragments = controller.get().supportFragmentManager.fragments
        assertTrue(fragments.any { it is LoginFragment })
    }
}
