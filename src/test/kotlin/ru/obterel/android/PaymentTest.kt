/*
 * Tests the payment-method dialog and the change dialog it can open for cash. choose writes a
 * checkout state with the methods, delivery type and a total of 349.6 into the app cache before
 * showing the dialog, and chosen gathers every method it posts back. Google Pay readiness is a
 * shared flag, reset after each test.
 */
package ru.obterel.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.PaymentsClient
import model.Delivery.DeliveryType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymenttype.PaymentMethod
import paymentutil.AmountDistributor
import paymentutil.AmountFormatter
import ru.obterel.android.data.cache.CheckoutState
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val card = PaymentMethod("card", "Картой")
    private val cash = PaymentMethod("cash", "Наличными")
    private val googlePay = PaymentMethod("google_pay", "Google Pay")
    private val activity = startMain()
    private val chosen = activity.results("ru.goulash.bizon.CHOOSE_PAYMENT_TYPE_DIALOG")
    private val changeTag = "ru.goulash.bizonCart.Change.Redesign"

    @After
    fun notReady() {
        PaymentsClient.readyToPay = false
    }

    private fun choose(deliveryType: DeliveryType, vararg methods: PaymentMethod): CartPaymentFragment {
        app().appCache.updateState(CheckoutState(methods.toList(), deliveryType, 349.6f))
        return activity.showDialog(CartPaymentFragment())
    }

    private fun CartPaymentFragment.rows() = view<RecyclerView>(R.id.recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun CartPaymentFragment.pick(name: String) {
        rows().single { it.text == name }.performClick()
        idle()
    }

    private fun chosenMethods() = chosen.map { it.getSerializable("ru.goulash.bizon.PAYMENT_TYPE") }

    @Test
    fun aChosenMethodIsReturned() {
        val dialog = choose(DeliveryType.DELIVERY, card, cash, googlePay)
        // With Google Pay not ready its row is left out, so three methods give two rows.
        assertEquals(listOf("Картой", "Наличными"), dialog.rows().map { it.text.toString() })
        dialog.pick("Картой")
        assertEquals(listOf(card), chosenMethods())
        // Picking a method closes the dialog.
        assertNull(dialog.dialog)
    }

    @Test
    fun cashWithDeliveryAsksForChangeFirst() {
        choose(DeliveryType.DELIVERY, card, cash).pick("Наличными")
        val change = activity.supportFragmentManager.findFragmentByTag(changeTag)!!
        // Comma decimal and ruble sign.
        assertEquals("349,6 ₽", change.view<TextView>(R.id.total_amount).text.toString())
        val tabs = change.view<ViewGroup>(R.id.change_options_container)
        // Bills offered for 349.6 match what distribute gives for 350 below.
        assertEquals(listOf("400", "500", "1000", "5000"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Nothing is posted until the change question is answered.
        assertTrue(chosen.isEmpty())
        tabs.getChildAt(1).performClick()
        idle()
        // The second tab, 500, is stored as the change before cash is posted and the change dialog
        // closes.
        assertEquals("500", app().appCache.state!!.change)
        assertNull(activity.supportFragmentManager.findFragmentByTag(changeTag))
        assertEquals(listOf(cash), chosenMethods())

        choose(DeliveryType.DELIVERY, cash).pick("Наличными")
        activity.supportFragmentManager.findFragmentByTag(changeTag)!!.click(R.id.without_change_button)
        // Without change stores 0.
        assertEquals("0", app().appCache.state!!.change)
        assertEquals(listOf(cash, cash), chosenMethods())
    }

    @Test
    fun theOtherBranchesOfTheChoice() {
        choose(DeliveryType.SELF, cash).pick("Наличными")
        assertEquals(listOf(cash), chosenMethods())
        // Self pickup posts cash straight away, with no change dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag(changeTag))

        choose(DeliveryType.DELIVERY, card).requireDialog().cancel()
        idle()
        // Cancelling posts null in place of a method.
        assertEquals(listOf(cash, null), chosenMethods())

        val empty = choose(DeliveryType.DELIVERY)
        assertEquals(View.VISIBLE, empty.view<View>(R.id.payment_types_empty).visibility)
        // An empty method list shows the empty view instead of the list.
        assertEquals(View.GONE, empty.view<View>(R.id.recycler).visibility)

        PaymentsClient.readyToPay = true
        assertEquals(3, choose(DeliveryType.DELIVERY, card, cash, googlePay).rows().size)
    }

    @Test
    fun changeOptionsAndAmounts() {
        // Bills at or below the amount are dropped: 350 keeps 400 through 5000, 500 keeps only
        // 1000 and 5000.
        assertEquals(listOf(400, 500, 1000, 5000), AmountDistributor.distribute(350, null))
        assertEquals(listOf(1000, 5000), AmountDistributor.distribute(500, null))
        // A given list is filtered, deduplicated and sorted: 200 is below 350 and the two 1000s
        // become one, leaving 1000 and 2000.
        assertEquals(listOf(1000, 2000), AmountDistributor.distribute(350, listOf(2000, 200, 1000, 1000)))
        // Thousands are grouped with a space.
        assertEquals("1 500 ₽", AmountFormatter.format(1500f))
    }
}
