/*
 * Cicerone screen factories: each builds a FragmentScreen keyed by the screen name, whose fragment
 * gets a Bundle holding that name under SCREEN plus the named arguments. ScreenFragment turns that
 * Bundle back into text.
 */
package ru.obterel.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.MainActivity.DeepLinkAction
import ru.obterel.android.feature.launch.LaunchFragment

/**
 * The app's screens. Those outside this code (main, login, delivery, banners, feedback) are shown by
 * ScreenFragment: their name and arguments.
 */
object Screens {
    /**
     * DeepLinkAction goes in as its name string; null arguments stay in the Bundle but describe
     * skips them.
     */
    fun mainScreen(
        action: DeepLinkAction? = null,
        orderId: Int? = null,
        categoryId: Int? = null,
        productId: Int? = null,
        feedbackPush: Bundle? = null,
        isAfterCheckoutPayment: Boolean = false,
    ) = screen(
        "main", "action" to action?.name, "orderId" to orderId, "categoryId" to categoryId, "productId" to productId,
        "feedbackPush" to feedbackPush, "isAfterCheckoutPayment" to isAfterCheckoutPayment
    )

    /**
     * Same naming, but the factory makes a LaunchFragment instead of the plain ScreenFragment.
     */
    fun startScreen() = screen("start") { LaunchFragment() }

    fun feedbackScreen(url: String) = screen("feedback", "url" to url)

    fun loginScreen(showNavBar: Boolean, canSkip: Boolean, clearBackstack: Boolean) =
        screen("login", "showNavBar" to showNavBar, "canSkip" to canSkip, "clearBackstack" to clearBackstack)

    fun deliveryScreen() = screen("delivery")

    fun bannersScreen() = screen("banners")

    /**
     * The fragment lambda runs on each create, so every navigation gets a fresh fragment and
     * Bundle; SCREEN is put first, so an argument named screen would replace it.
     */
    internal fun screen(name: String, vararg args: Pair<String, Any?>, fragment: () -> ScreenFragment = ::ScreenFragment) =
        FragmentScreen(name) { fragment().apply { arguments = bundleOf(SCREEN to name, *args) } }

    const val SCREEN = "screen"
}

object AppScreens {
    /** The main screen, opened for the action as a deep link would. */
    fun deepLink(action: DeepLinkAction, payload: String?) =
        Screens.screen("main", "action" to action.name, "payload" to payload)
}

/** Shows a screen's name and arguments. */
open class ScreenFragment : Fragment() {
    /** E.g. "main action=SHOW_PRODUCT productId=1234": the arguments set, sorted by name. */
    fun describe(): String {
        // For mainScreen(orderId = 7), keys isAfterCheckoutPayment and orderId pass the filter,
        // giving "main isAfterCheckoutPayment=false orderId=7"; trim drops the trailing space when
        // no argument is set.
        val args = requireArguments()
        return args.keySet().filter { it != Screens.SCREEN && args.get(it) != null }.sorted()
            .joinToString(" ", "${args.getString(Screens.SCREEN)} ") { "$it=${args.get(it)}" }.trim()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(inflater.context).apply { text = describe() }
}
