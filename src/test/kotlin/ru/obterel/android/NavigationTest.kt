/*
 * Checks how MainActivity turns launch intents into a first screen, and that activity results
 * reach nested fragments. Each intent case is started in a fresh activity and compared with
 * shownScreen, a text summary of the shown screen with its arguments. The second test builds a
 * flow fragment with a child screen and a payment dialog before delivering a result.
 */
package ru.obterel.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import auth.sms.SmsFragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private fun intent(url: String? = null, vararg extras: Pair<String, Any>) =
        Intent(app(), MainActivity::class.java).setData(url?.let(Uri::parse)).putExtras(bundleOf(*extras))

    @Test
    fun eachIntentOpensItsScreen() {
        // Intents using the plain action extra also carry an empty feedback-push bundle in the
        // summary.
        val noFeedback = "feedbackPush=Bundle[{ru.goulash.bizon.extra.FEEDBACK_PUSH.URL=}]"
        // Unset ids print Int.MIN_VALUE. A 3DS result with success=1 or a paymentResult link opens
        // the order after payment, and success=0 the start screen; a product link needs a leading
        // number, so 1234-pizza gives 1234 while pizza falls back to start, as do unknown actions.
        val cases = listOf(
            intent(null, "action" to "product", "product_id" to "7") to "main action=SHOW_PRODUCT $noFeedback isAfterCheckoutPayment=false productId=7",
            intent(null, "action" to "show_order", "order_id" to "x") to "main action=SHOW_ORDER $noFeedback isAfterCheckoutPayment=false",
            intent(null, "ru.goulash.bizon.extra.NAVIGATION.ACTION" to "category", "ru.goulash.bizon.extra.NAVIGATION.CATEGORY_ID" to 3) to
                "main action=SHOW_CATEGORY categoryId=3 isAfterCheckoutPayment=false orderId=-2147483648 productId=-2147483648",
            intent(null, "ru.goulash.bizon.extra.NAVIGATION.FEEDBACK_PUSH" to bundleOf("ru.goulash.bizon.extra.FEEDBACK_PUSH.URL" to "https://host/rate")) to
                "feedback url=https://host/rate",
            intent("https://host/api/cart/payment3dsresult?success=1") to "main action=SHOW_ORDER isAfterCheckoutPayment=true",
            intent("https://host/API/cart/payment3dsresult?success=0") to "start",
            intent("https://host/order/paymentResult?x=1") to "main action=SHOW_ORDER isAfterCheckoutPayment=true",
            intent("https://host/catalog/product/1234-pizza") to "main action=SHOW_PRODUCT isAfterCheckoutPayment=false productId=1234",
            intent("https://host/catalog/product/pizza") to "start",
            intent("https://host/news") to "start",
            intent(null, "action" to "app_launch") to "start",
            intent(null, "action" to "unknown") to "start",
        )
        for ((intent, screen) in cases) assertEquals(intent.toString(), screen, startMain(intent).shownScreen())
    }

    @Test
    fun result42ReachesTheCurrentScreenAndItsPaymentDialog() {
        val activity = startMain()
        val flow = SmsFragment.newInstance("main", true, false, "")
        activity.router().newRootScreen(FragmentScreen { flow })
        idle()
        // The screen currently shown inside the flow's own container.
        val current = flow.childFragmentManager.findFragmentById(flow.containerId())!!
        val payment = CartPaymentFragment().also { it.show(current.childFragmentManager, "cart_payment") }
        idle()
        // Turned on before the result so FragmentManager logs each fragment it hands the result
        // to.
        FragmentManager.enableDebugLogging(true)
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW), 42)
        // Answers the intent just started, with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val received = ShadowLog.getLogsForTag("FragmentManager").filter { it.type == Log.VERBOSE && "onActivityResult(): requestCode: 42" in it.msg }
        // Both the dialog and the screen under it must have been handed request code 42.
        assertTrue(received.any { it.msg.startsWith("Fragment $payment") })
        assertTrue(received.any { it.msg.startsWith("Fragment $current") })
    }
}
