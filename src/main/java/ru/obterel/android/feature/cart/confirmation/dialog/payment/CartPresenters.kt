/*
 * Presenters of the payment and change dialogs, both reading the checkout from the shared
 * AppCache; the change presenter also writes the chosen amount back.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import cartpayment.CartChangeView
import cartpayment.CartPaymentView
import checkout.PaymentKind
import moxy.MvpPresenter
import paymenttype.PaymentListItem
import ru.obterel.android.data.cache.AppCache

/** Lists the checkout's payment methods; Google Pay only once the device is known to be ready for it. */
class CartPaymentPresenter(private val appCache: AppCache) : MvpPresenter<CartPaymentView>() {
    private var googlePayAvailable = false

    override fun onFirstViewAttach() {
        viewState.setLoading(false)
        viewState.showPaymentItems(items(), emptyList())
    }

    fun setGooglePayAvailable(available: Boolean) {
        googlePayAvailable = available
        val items = items()
        // Found in the filtered list: methods cash and google_pay with available true give index
        // 1; when unavailable it is filtered out, the -1 is dropped and no index is sent.
        val googlePay = items.indexOfFirst { PaymentKind.Code.fromCode(it.method.type) == PaymentKind.Code.GOOGLE_PAY }
        viewState.showPaymentItems(items, listOf(googlePay).filter { it >= 0 })
    }

    fun selectPaymentType(item: PaymentListItem) {
        // deliveryType is null when no checkout state is set.
        viewState.onPaymentTypeSelected(item.method, appCache.state?.deliveryType)
    }

    /**
     * No state gives an empty list; unknown codes map to null and are always kept.
     */
    private fun items() = appCache.state?.paymentMethods.orEmpty()
        .filter { googlePayAvailable || PaymentKind.Code.fromCode(it.type) != PaymentKind.Code.GOOGLE_PAY }
        .map(::PaymentListItem)
}

/** Offers the amounts to give change from; the choice is kept in the checkout state. */
class CartChangePresenter(private val appCache: AppCache) : MvpPresenter<CartChangeView>() {
    override fun onFirstViewAttach() {
        appCache.state?.let { viewState.showAmounts(it.total, it.changeAmounts) }
    }

    fun selectAmount(amount: String) {
        // With no state the choice isn't stored, yet the dialog still closes and reports.
        appCache.state?.let { appCache.updateState(it.copy(change = amount)) }
        viewState.close()
        viewState.sendRequestResult()
    }
}
