/*
 * Tests the SBP bank dialog: the bank list loaded from a local stub server, search, and how
 * PaymentActivity results come back to the dialog. banks waits until the adapter has items and
 * then reads the visible rows, and search types into the search field and idles.
 */
package ru.obterel.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.feature.cart.confirmation.dialog.sbp.SbpPaymentDialog
import ru.obterel.android.view.activity.PaymentActivity
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SbpPaymentTest {
    private val server = StubServer()
    private val activity = startMain()
    private val dialog = activity.showDialog(SbpPaymentDialog.newInstance("https://pay.example/1", "https://qr.nspk.ru/AS1000?type=02", "ru.example.riverbank"))
    private val list = dialog.view<RecyclerView>(R.id.recycler)

    @After
    fun stop() = server.close()

    private fun banks(): List<String> {
        idleUntil { list.adapter!!.itemCount > 0 }
        return (0 until list.childCount).map { (list.getChildAt(it) as android.widget.TextView).text.toString() }
    }

    private fun search(text: String) {
        dialog.view<EditText>(R.id.search).setText(text)
        idle()
    }

    @Test
    fun aChosenBankPaysInItsAppAndOpensTheOrder() {
        assertEquals(listOf("Речной банк", "Северный банк", "Южный банк", "Горный банк"), banks())
        // The third row, Южный банк, is picked.
        list.getChildAt(2).performClick()
        val payment = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        // The intent URL reuses the QR link's host and path with the chosen bank's scheme and
        // package.
        assertEquals("intent://qr.nspk.ru/AS1000?type=02#Intent;scheme=bank100000000002;package=ru.example.southbank;end", payment.getStringExtra("intent_url"))
        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, null)
        idle()
        // RESULT_OK from the payment opens the order screen.
        assertEquals("main action=SHOW_ORDER", activity.shownScreen())
    }

    @Test
    fun searchFiltersByNameInAnyCase() {
        banks()
        // Upper-case input still matches, so search ignores case.
        search("ЮЖ")
        assertEquals(listOf("Южный банк"), banks())
        search("нет такого")
        assertEquals(View.VISIBLE, dialog.view<View>(R.id.empty).visibility)
        // No match shows the empty view and leaves the adapter with no items.
        assertEquals(0, list.adapter!!.itemCount)
        search("")
        assertEquals(4, banks().size)
    }

    @Test
    fun failedPaymentsShowTheirMessages() {
        banks()
        list.getChildAt(0).performClick()
        val payment = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(payment, PaymentActivity.RESULT_NO_URL, null)
        // RESULT_NO_URL shows a toast that the payment link could not be got; RESULT_CANCELED
        // below shows that payment failed.
        assertEquals("Не удалось получить ссылку на оплату", ShadowToast.getTextOfLatestToast())
        list.getChildAt(0).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Оплата не прошла", ShadowToast.getTextOfLatestToast())

        // Robolectric now throws ActivityNotFoundException for intents no known activity handles,
        // so the bank app launch fails.
        shadowOf(app()).checkActivities(true)
        // A copy of the bank intent with an empty url, so the page fallback has nothing to open.
        val noBankApp = Robolectric.buildActivity(PaymentActivity::class.java, Intent(payment).putExtra("url", "")).setup().get()
        assertEquals(PaymentActivity.RESULT_NO_URL, shadowOf(noBankApp).resultCode)
    }
}
