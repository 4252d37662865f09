/*
 * Moxy view contracts for the payment and change dialogs, their list adapter and a transition
 * helper. OneExecution commands run once and are not replayed when a view reattaches;
 * AddToEndSingle keeps only the last call of that method and replays it.
 */
package cartpayment

import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.ViewGroup
import model.Delivery.DeliveryType
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import paymenttype.PaymentListItem
import paymenttype.PaymentMethod
import util.TextListAdapter

interface CartPaymentView : MvpView {
    @OneExecution
    fun onPaymentTypeSelected(paymentMethod: PaymentMethod?, deliveryType: DeliveryType?)

    @AddToEndSingle
    fun showPaymentItems(paymentItems: List<PaymentListItem>, indexUpdate: List<Int>)

    @AddToEndSingle
    fun setLoading(loading: Boolean)
}

interface CartChangeView : MvpView {
    @OneExecution
    fun sendRequestResult()

    @AddToEndSingle
    fun showAmounts(deliveryTotal: Float, amounts: List<Int>?)

    @OneExecution
    fun close()
}

/**
 * Rows are labelled with the payment method's name.
 */
class PaymentAdapter(onClick: (PaymentListItem) -> Unit) : TextListAdapter<PaymentListItem>({ it.method.name }, onClick) {
    // Rebinds only the row at index, leaving the rest of the list alone.
    fun refreshItem(index: Int) = notifyItemChanged(index)
}

/** Animates the next layout change of root; a long one when slow. */
fun beginDelayedTransition(root: ViewGroup, slow: Boolean) =
    TransitionManager.beginDelayedTransition(root, AutoTransition().setDuration(if (slow) 600L else 200L))
