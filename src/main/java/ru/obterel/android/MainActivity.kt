/*
 * Turns the launching Intent into the router's root screen, on first creation only. The checks run
 * in order: push action string extras, then a feedback bundle, then typed navigation extras, then
 * the data URL for payment results and product links, with the start screen as the fallback. Every
 * onCreate also enqueues unique daily work running SendPushTokenWorker. The navigator is attached
 * in onResume and detached in onPause. onActivityResult passes request code 42 down through nested
 * fragments. DeepLinkAction maps push action strings to navigation actions.
 */
package ru.obterel.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import base.BaseFragment
import java.util.concurrent.TimeUnit
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.view.base.BaseActivity

class MainActivity : BaseActivity() {

    /**
     * String extras handled by handleActionIntent take precedence. If EXTRA_FEEDBACK_PUSH is
     * present but holds no bundle, nothing is navigated.
     */
    private fun handleIntent(intent: Intent) {
        if (handleActionIntent(intent))
            return

        // APP_LAUNCH is treated like no action, so it falls through to URL handling.
        val action = DeepLinkAction.fromPushAction(intent.getStringExtra(EXTRA_NAVIGATION_ACTION))
        if (intent.hasExtra(EXTRA_FEEDBACK_PUSH)) {
            handleFeedbackPush(intent.getBundleExtra(EXTRA_FEEDBACK_PUSH))
        } else if (action != null && action != DeepLinkAction.APP_LAUNCH) {
            // Missing int extras arrive as Integer.MIN_VALUE here, whereas handleActionIntent
            // passes null for missing or non-numeric ids.
            router().newRootScreen(
                Screens.mainScreen(
                    action = action,
                    orderId = intent.getIntExtra(EXTRA_NAVIGATION_ORDER_ID, Integer.MIN_VALUE),
                    categoryId = intent.getIntExtra(EXTRA_NAVIGATION_CATEGORY_ID, Integer.MIN_VALUE),
                    productId = intent.getIntExtra(EXTRA_NAVIGATION_PRODUCT_ID, Integer.MIN_VALUE),
                    feedbackPush = intent.getBundleExtra(EXTRA_FEEDBACK_PUSH)
                )
            )
        } else {
            val url = intent.data?.toString()
            if (!url.isNullOrEmpty()) {
                // The path match ignores case, but "success=1" is case-sensitive. For example,
                // ".../api/cart/payment3dsresult?success=1" opens the order after payment, while
                // "success=0" falls through to the later checks.
                if (url.contains("/api/cart/payment3dsresult", true) && url.contains("success=1", false)) {
                    router().newRootScreen(Screens.mainScreen(action = DeepLinkAction.SHOW_ORDER, isAfterCheckoutPayment = true))
                    return
                }
                // Matched in any case, with no success flag checked.
                if (url.contains("/paymentResult", true)) {
                    router().newRootScreen(Screens.mainScreen(action = DeepLinkAction.SHOW_ORDER, isAfterCheckoutPayment = true))
                    return
                }
                // A product URL whose id cannot be parsed falls through to the start screen.
                if (isProductUrl(url) && handleProductUrl(url))
                    return

                // ignore other urls
            }

            // Reached for missing or empty data, for unmatched URLs and for product URLs without a
            // parsable id.
            router().newRootScreen(Screens.startScreen())
        }
    }

    private fun handleFeedbackPush(feedbackPush: Bundle?) {
        if (feedbackPush != null) {
            val url = feedbackPush.getString(EXTRA_FEEDBACK_PUSH_URL, "")
            router().navigateTo(Screens.feedbackScreen(url!!))
        }
    }

    // Takes the product ID from the leading digits of the last path segment,
    // example: .../product/1234
    private fun handleProductUrl(url: String): Boolean {
        // Example: ".../product/1234-pizza?x=1" gives 1234; a trailing slash, or a digit run above
        // Int.MAX_VALUE, gives null and false.
        val productId = url.split("/").last().extractLeadingDigits().toIntOrNull()
        if (productId != null) {
            router().newRootScreen(
                Screens.mainScreen(
                    action = DeepLinkAction.SHOW_PRODUCT,
                    productId = productId
                )
            )
            return true
        }
        return false
    }

    /**
     * Stops at the first non-digit. For example, "12a3" gives "12", and "abc" gives "", which
     * toIntOrNull turns into null.
     */
    private fun String.extractLeadingDigits(): String = buildString {
        for (ch in this@extractLeadingDigits) {
            if (ch.isDigit()) append(ch) else break
        }
    }

    private fun isProductUrl(url: String): Boolean {
        return url.matches(Regex(".*/.*/product/.*"))
    }

    private fun handleActionIntent(intent: Intent): Boolean {
        // These extras are plain strings parsed with toIntOrNull. A missing or non-numeric id
        // becomes null rather than failing.
        val action = DeepLinkAction.fromPushAction(intent.getStringExtra(EXTRA_ACTION))
        if (action != null && action != DeepLinkAction.APP_LAUNCH) {
            val orderId = intent.getStringExtra(EXTRA_ORDER_ID).orEmpty().toIntOrNull()
            val categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID).orEmpty().toIntOrNull()
            val productId = intent.getStringExtra(EXTRA_PRODUCT_ID).orEmpty().toIntOrNull()
            router().newRootScreen(
                Screens.mainScreen(
                    action = action,
                    orderId = orderId,
                    categoryId = categoryId,
                    productId = productId,
                    feedbackPush = buildFeedbackBundle(intent)
                )
            )
            return true
        }
        return false
    }

    /**
     * Built from department_url, which becomes an empty string when absent.
     */
    private fun buildFeedbackBundle(intent: Intent) = bundleOf(
        EXTRA_FEEDBACK_PUSH_URL to intent.getStringExtra(EXTRA_DEPARTMENT_URL).orEmpty()
    )

    /**
     * Returns the insets unchanged, so the listener neither consumes nor alters them.
     */
    private fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(rootView(), ::onApplyWindowInsets)

        // On recreation the Intent is not handled again, so the restored navigation stack stays.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        // Runs on every onCreate. CANCEL_AND_REENQUEUE replaces any existing work under the same
        // unique name each time.
        scheduleSendTokenWork()
    }

    private fun scheduleSendTokenWork() {
        // The work runs only with a connected network and a battery that is not low.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()
        // Repeats every day; a retry backs off linearly, starting at 23 hours.
        val work: PeriodicWorkRequest =
            PeriodicWorkRequest.Builder(SendPushTokenWorker::class.java, 1L, TimeUnit.DAYS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 23L, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("goulashSendTokenWork", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, work)
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeNavigator in onPause, which runs before super.onPause.
        navigatorHolder().setNavigator(navigator)
    }

    override fun onPause() {
        navigatorHolder().removeNavigator()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both blocks handle code 42. The first delivers to the CartPaymentFragment tagged
        // "cart_payment" inside the current child fragment, the second to that child fragment
        // itself. If the top fragment is not a BaseFragment, the method returns before either
        // delivery.
        if (requestCode == 42) {
            val mainFragment = supportFragmentManager
                .findFragmentById(fragmentContainerId()) as? BaseFragment ?: return
            val currentFragment = mainFragment
                .childFragmentManager
                .findFragmentById(mainFragment.containerId())
            val cartFragment = currentFragment
                ?.childFragmentManager
                ?.findFragmentByTag("cart_payment") as? CartPaymentFragment

            cartFragment?.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == 42) {
            val mainFragment = supportFragmentManager
                .findFragmentById(fragmentContainerId()) as? BaseFragment ?: return
            val currentFragment = mainFragment
                .childFragmentManager
                .findFragmentById(mainFragment.containerId())
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val EXTRA_ACTION = "action"
        private const val EXTRA_ORDER_ID = "order_id"
        private const val EXTRA_CATEGORY_ID = "category_id"
        private const val EXTRA_PRODUCT_ID = "product_id"
        private const val EXTRA_DEPARTMENT_URL = "department_url"
        private const val EXTRA_NAVIGATION_ACTION = "ru.goulash.bizon.extra.NAVIGATION.ACTION"
        private const val EXTRA_FEEDBACK_PUSH = "ru.goulash.bizon.extra.NAVIGATION.FEEDBACK_PUSH"
        private const val EXTRA_NAVIGATION_ORDER_ID = "ru.goulash.bizon.extra.NAVIGATION.ORDER_ID"
        private const val EXTRA_NAVIGATION_CATEGORY_ID = "ru.goulash.bizon.extra.NAVIGATION.CATEGORY_ID"
        private const val EXTRA_NAVIGATION_PRODUCT_ID = "ru.goulash.bizon.extra.NAVIGATION.PRODUCT_ID"
        private const val EXTRA_FEEDBACK_PUSH_URL = "ru.goulash.bizon.extra.FEEDBACK_PUSH.URL"
    }

    enum class DeepLinkAction(val pushAction: String, private val deepLink: String) {

        APP_LAUNCH("app_launch", ""),
        SCORE_ORDER("score_order", ""),
        SHOW_ORDER("show_order", ""),
        SHOW_CATEGORY("category", "/bluda"),
        SHOW_PRODUCT("product", ""),
        SHOW_CART("app_cart", "/order/products"),
        SHOW_CHAT("show_messages", ""),
        SHOW_PUSH_FEEDBACK("rate_department", ""),
        BONUS_CARD("show_bonus_card", "");

        companion object {
            fun fromPushAction(value: String?): DeepLinkAction? {
                // Exact, case-sensitive match on pushAction in declaration order; null or an
                // unknown value gives null.
                return entries.firstOrNull { it.pushAction == value }
            }
        }

    }

}
