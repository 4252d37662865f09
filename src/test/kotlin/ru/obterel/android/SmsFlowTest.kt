/*
 * Robolectric tests of the SMS login flow: SmsFragment becomes the router's root in MainActivity,
 * a login result is posted on its child fragment manager, and each test checks the screen then
 * shown, any result passed on to the activity, and the analytics events recorded.
 */
package ru.obterel.android

import androidx.core.os.bundleOf
import auth.sms.SmsFragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import io.appmetrica.analytics.AppMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.feature.launch.LaunchFragment
import user.LoginType

@RunWith(RobolectricTestRunner::class)
class SmsFlowTest {
    /**
     * Prefix of the flow's result keys: the request key and every bundle key are this prefix plus
     * a suffix.
     */
    private val key = "ru.goulash.bizon.SmsFragment."

    @Before
    fun clearEvents() = AppMetrica.events.clear()

    /** Shows the flow for screen in MainActivity, then posts a login result with args. */
    private fun login(screen: String, vararg args: Pair<String, Any?>, source: String = "cart"): Pair<MainActivity, SmsFragment> {
        val activity = startMain()
        val flow = SmsFragment.newInstance(screen, false, true, source)
        activity.router().newRootScreen(FragmentScreen { flow })
        // Commits the root transaction, so the flow and its child fragment manager exist before
        // the result is posted.
        idle()
        flow.childFragmentManager.setFragmentResult(key + "REQUEST_KEY", bundleOf(*args))
        idle()
        return activity to flow
    }

    @Test
    fun theLoginScreenOpensAndALoginGoesOnToMain() {
        val source = LaunchFragment::class.java.canonicalName!!
        val activity = startMain()
        val flow = SmsFragment.newInstance("main", false, true, source)
        activity.router().newRootScreen(FragmentScreen { flow })
        idle()
        val login = flow.childFragmentManager.findFragmentById(flow.containerId()) as ScreenFragment
        assertEquals("login canSkip=true clearBackstack=true showNavBar=false", login.describe())

        // The login screen's parent manager is the flow's child manager, which is the one the
        // login helper posts to.
        login.parentFragmentManager.setFragmentResult(key + "REQUEST_KEY", bundleOf(key + "RESULT_IS_SKIPPED" to false, key + "RESULT_LOGIN_TYPE" to LoginType.WhatsApp))
        idle()
        assertEquals("main isAfterCheckoutPayment=false", activity.shownScreen())
        // WhatsApp is reported as channel whatsapp, and source_screen carries the source given to
        // newInstance.
        assertEquals(listOf("authorization" to mapOf("channel" to "whatsapp", "source_screen" to source)), AppMetrica.events)
    }

    @Test
    fun theResultRoutesByTheFlowsScreen() {
        assertEquals("delivery", login("delivery").first.shownScreen())
        assertEquals("banners", login("banners").first.shownScreen())

        val activity = login("profile").first
        // This listener is registered after the post, but FragmentManager keeps an unheard result
        // for the next started listener, so single() still finds it.
        val forwarded = activity.results("ru.goulash.bizon.LoginFlowFragment.REQUEST_KEY")
        assertEquals("profile", forwarded.single().getString("ru.goulash.bizon.LoginFlowFragment.ARG_SCREEN"))
        assertTrue(activity.isFinishing)
        assertTrue(AppMetrica.events.isEmpty())
    }

    @Test
    fun onlyANotSkippedLoginIsTrackedWithItsChannel() {
        login("main", key + "RESULT_IS_SKIPPED" to false, key + "RESULT_LOGIN_TYPE" to LoginType.Call)
        login("main", key + "RESULT_IS_SKIPPED" to false)
        login("main", key + "RESULT_IS_SKIPPED" to false, key + "RESULT_LOGIN_TYPE" to LoginType.WhatsAppSms)
        login("main", key + "RESULT_IS_SKIPPED" to true, key + "RESULT_LOGIN_TYPE" to LoginType.SMS)
        // Call and a missing login type both give phone and WhatsAppSms gives whatsapp_sms, while
        // the skipped SMS login adds no event.
        assertEquals(listOf("phone", "phone", "whatsapp_sms"), AppMetrica.events.map { it.second["channel"] })
    }
}
