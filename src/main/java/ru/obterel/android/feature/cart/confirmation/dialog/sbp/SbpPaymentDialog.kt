/*
 * A bottom sheet where the user searches for and picks a bank to pay through SBP. newInstance
 * stores three strings as arguments, and providePresenter hands them to the presenter when it is
 * created. Text typed in the search field is lowercased and sent to presenter.search. The
 * presenter answers through setLoading and showSearchResults. A tapped bank goes to
 * presenter.selectBank. The presenter then calls openPaymentPage, which starts PaymentActivity,
 * and onActivityResult turns that activity's result into navigation or an error message.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.sbp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BottomSheetFragment
import base.viewBinding
import di.InjectionComponent
import extensions.hide
import extensions.show
import java.util.Locale
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSbpPaymentBinding
import ru.obterel.android.view.activity.PaymentActivity
import sbpbank.Member
import sbppayment.SbpPaymentView
import sbppayment.SearchAdapter

class SbpPaymentDialog : BottomSheetFragment(), SbpPaymentView {

    @InjectPresenter
    internal lateinit var presenter: SbpPaymentPresenter

    private val peekHeight: Int = 22

    private val binding by viewBinding(DialogSbpPaymentBinding::bind)

    override fun getLayoutResId(): Int? = R.layout.dialog_sbp_payment

    override fun getPeekHeight(): Int = peekHeight

    /**
     * The adapter is lazy because it captures presenter::selectBank, which is only usable after
     * injection.
     */
    private val searchAdapter by lazy { SearchAdapter(presenter::selectBank) }

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(InjectionComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearch()
    }

    private fun setupSearch(): TextWatcher = with(binding) {
        recycler.adapter = searchAdapter
        recycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val watcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Lowercasing with Locale.ROOT keeps the query the same whatever the device
                // language is. Null text is passed on as null.
                presenter.search(s?.toString()?.lowercase(Locale.ROOT))
            }
        }
        search.addTextChangedListener(watcher)
        watcher
    }

    @ProvidePresenter
    fun providePresenter(): SbpPaymentPresenter {
        // Without arguments, setPaymentData is never called. When a key is missing, an empty
        // string is used in its place.
        if (arguments != null) {
            val paymentUrl: String = requireArguments().getString("ru.goulash.bizonsbp_payment_url") ?: ""
            val qrUrl: String = requireArguments().getString("ru.goulash.bizonsbp_payment_qr") ?: ""
            val cacheBankPackage: String = requireArguments().getString("ru.goulash.bizonsbp_payment_cache_bank_package") ?: ""
            presenter.setPaymentData(paymentUrl, qrUrl, cacheBankPackage)
        }
        return presenter
    }

    override fun openPaymentPage(url: String, qrUrl: String, bankInvoiceId: String, intentUrl: String) {
        // Only url, intentUrl and bankInvoiceId are passed to PaymentActivity.
        PaymentActivity.start(this, url, intentUrl, bankInvoiceId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results carrying other request codes are ignored here.
        if (requestCode == PaymentActivity.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The presenter is told about the success before the app navigates to the
                    // order screen through a SHOW_ORDER deep link with no extra argument.
                    presenter.onPaymentSuccess()
                    router.navigateTo(
                        AppScreens.deepLink(
                            MainActivity.DeepLinkAction.SHOW_ORDER,
                            null
                        )
                    )
                }
                // error result code returned by PaymentActivity
                PaymentActivity.RESULT_NO_URL -> {
                    showMessage(getString(R.string.error_get_payment_url))
                }
                else -> {
                    // Any code other than RESULT_OK and RESULT_NO_URL shows the generic payment
                    // error.
                    showMessage(getString(R.string.payment_error_message))
                }
            }
        }
    }

    override fun showSearchResults(members: List<Member>) {
        if (members.isEmpty()) {
            binding.empty.show()
            binding.recycler.hide()
        } else {
            binding.empty.hide()
            binding.recycler.show()
        }
        // The list is submitted in both branches, so an empty result is passed to the adapter as
        // well as shown through the empty placeholder.
        searchAdapter.submitItems(members)
    }

    override fun setLoading(loading: Boolean) = with(binding) {
        // While loading, the shimmer replaces the list. When loading ends, the list is shown again
        // whatever the last search returned.
        if (loading) {
            recycler.hide()
            shimmerLayout.searchDishShimmer.show()
            shimmerLayout.searchDishShimmer.startShimmer()
        } else {
            recycler.show()
            shimmerLayout.searchDishShimmer.hide()
            shimmerLayout.searchDishShimmer.stopShimmer()
        }
    }

    companion object {

        /**
         * The argument keys here must match the ones providePresenter reads. If either side
         * changes alone, the presenter silently gets empty strings.
         */
        fun newInstance(
            paymentUrl: String,
            qrUrl: String,
            cacheBankPackage: String
        ): SbpPaymentDialog {
            val dialog = SbpPaymentDialog()
            dialog.arguments = bundleOf(
                "ru.goulash.bizonsbp_payment_url" to paymentUrl,
                "ru.goulash.bizonsbp_payment_qr" to qrUrl,
                "ru.goulash.bizonsbp_payment_cache_bank_package" to cacheBankPackage,
            )

            return dialog
        }
    }
}
