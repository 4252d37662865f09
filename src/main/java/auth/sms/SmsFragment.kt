/*
 * Hosts a nested login flow. onCreate builds this fragment's own component, injects the router,
 * navigator holder and analytics, and on first creation sets the login screen as the root of that
 * router. It then listens for a result under REQUEST_KEY. When the flow posts one, it moves the
 * parent router according to the ARG_SCREEN argument and, unless the result is marked skipped,
 * records an authorization event with the login channel and source screen. newInstance packs the
 * four arguments that onCreate and the result handlers read back.
 */
package auth.sms

import analytics.AnalyticsUtility
import analytics.AuthChannel
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseFragment
import di.ComponentFactory
import di.FragmentComponent
import com.github.terrakok.cicerone.NavigatorHolder
import javax.inject.Inject
import module.FragmentModule
import navigation.Router
import provider.ComponentProvider
import ru.obterel.android.Screens
import ru.obterel.android.feature.launch.LaunchFragment
import user.LoginType

class SmsFragment : BaseFragment(), ComponentProvider<FragmentComponent> {

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var holder: NavigatorHolder

    @Inject
    lateinit var analyticsUtility: AnalyticsUtility

    /**
     * Null until initComponent runs in onCreate; getComponent uses !!, so calling it earlier
     * throws a NullPointerException.
     */
    private var component: FragmentComponent? = null

    private fun initComponent() {
        component = ComponentFactory
            .builder()
            .activity(activityComponent())
            .core(coreComponent())
            .module(FragmentModule(this))
            .build()
        // Fills the lateinit router, holder and analyticsUtility fields; onCreate calls this
        // before super.onCreate so they are set for the rest of creation.
        component!!.inject(this)
    }

    override fun provideHolder() = holder

    override fun provideRouter() = router

    override fun getComponent() = component!!


    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation router.newRootScreen is not called again and the restored
        // state is kept.
        if (savedInstanceState == null) {
            // True only when the source-screen argument equals LaunchFragment's canonical name; a
            // missing argument reads as "" and leaves the backstack uncleared.
            val fromLaunchScreen = requireArguments()
                .getString(ARG_SOURCE_SCREEN, "") == LaunchFragment::class.java.canonicalName
            // When the arguments are absent, the nav bar defaults to shown and skipping defaults
            // to not allowed.
            router.newRootScreen(
                Screens.loginScreen(
                    showNavBar = requireArguments().getBoolean(ARG_SHOW_NAV_BAR, true),
                    canSkip = requireArguments().getBoolean(ARG_CAN_SKIP, false),
                    clearBackstack = fromLaunchScreen
                )
            )
        }
        // Registered on every creation, including recreation, with this fragment as lifecycle
        // owner so the listener is tied to its lifecycle.
        resultFragmentManager().setFragmentResultListener(
            REQUEST_KEY,
            this
        ) { _, args -> handleLoginFlowResult(this, args) }
    }

    /**
     * Touch events reaching this override are dropped with no action.
     */
    override fun onTouchEvent(event: MotionEvent) = Unit

    /**
     * Navigation goes through parentRouter, not this fragment's own router. "delivery" replaces
     * the parent stack, while "main" and "banners" push onto it. handleSmsResult runs after
     * whichever branch was taken.
     */
    private fun handleLoginFlowResult(fragment: SmsFragment, args: Bundle) {
        println("setFragmentResultListener SmsFragment")
        val initialScreen =
            fragment.requireArguments().getString(ARG_SCREEN, "")
        // An empty or unknown screen, including a missing arg (""), is forwarded under
        // LOGIN_FLOW_REQUEST_KEY with the same value before parentRouter().exit().
        when (initialScreen) {
            "main" ->
                fragment.parentRouter().navigateTo(Screens.mainScreen())
            "delivery" ->
                fragment.parentRouter().newRootScreen(Screens.deliveryScreen())
            "banners" ->
                fragment.parentRouter().navigateTo(Screens.bannersScreen())
            else ->{
                fragment.setFragmentResult(
                    LOGIN_FLOW_REQUEST_KEY,
                    bundleOf(ARG_SCREEN to initialScreen)
                )
                fragment.parentRouter().exit()
            }
        }
        handleSmsResult(args)
    }

    private fun handleSmsResult(args: Bundle) {
        // The default is true, so a result bundle without this key counts as skipped and nothing
        // is tracked.
        val isResultSkipped = args.getBoolean(RESULT_IS_SKIPPED, true)
        if (isResultSkipped) return

        val sourceScreen = requireArguments().getString(ARG_SOURCE_SCREEN, "")
        // API 33 and above use the typed getSerializable; older versions use the deprecated
        // untyped call with a cast.
        val loginType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable(RESULT_LOGIN_TYPE, LoginType::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable(RESULT_LOGIN_TYPE) as LoginType
        }

        analyticsUtility.trackAuthorization(
            channel = loginType.mapToAuthChannel(),
            sourceScreen = sourceScreen!!
        )
    }

    /**
     * The receiver is nullable; both null and Call map to PHONE.
     */
    private fun LoginType?.mapToAuthChannel() = when(this) {
        LoginType.SMS -> AuthChannel.SMS
        LoginType.WhatsApp -> AuthChannel.WHATSAPP
        LoginType.Telegram -> AuthChannel.TELEGRAM
        LoginType.WhatsAppSms -> AuthChannel.WHATSAPP_SMS
        LoginType.Call -> AuthChannel.PHONE
        else -> AuthChannel.PHONE
    }

    companion object {
        private const val ARG_SCREEN = "ru.goulash.bizon.LoginFlowFragment.ARG_SCREEN"
        private const val LOGIN_FLOW_REQUEST_KEY = "ru.goulash.bizon.LoginFlowFragment.REQUEST_KEY"
        private const val ARG_SHOW_NAV_BAR = "ru.goulash.bizon.extra.ARG_SHOW_NAV_BAR"
        private const val ARG_CAN_SKIP = "ru.goulash.bizon.extra.ARG_CAN_SKIP"
        private const val ARG_SOURCE_SCREEN = "ru.goulash.bizon.extra.ARG_SOURCE_SCREEN"
        private const val REQUEST_KEY = "ru.goulash.bizon.SmsFragment.REQUEST_KEY"
        private const val RESULT_IS_SKIPPED = "ru.goulash.bizon.SmsFragment.RESULT_IS_SKIPPED"
        private const val RESULT_LOGIN_TYPE = "ru.goulash.bizon.SmsFragment.RESULT_LOGIN_TYPE"

        /**
         * ARG_SCREEN is read by handleLoginFlowResult, ARG_SOURCE_SCREEN by onCreate and
         * handleSmsResult, and the two booleans by onCreate when building the login screen.
         */
        fun newInstance(screen: String, showNavBar: Boolean, canSkip: Boolean, sourceScreen: String): SmsFragment =
            SmsFragment().apply {
                val args = Bundle()
                args.putString(ARG_SCREEN, screen)
                args.putBoolean(ARG_SHOW_NAV_BAR, showNavBar)
                args.putBoolean(ARG_CAN_SKIP, canSkip)
                args.putString(ARG_SOURCE_SCREEN, sourceScreen)
                arguments = args
            }
    }

}
