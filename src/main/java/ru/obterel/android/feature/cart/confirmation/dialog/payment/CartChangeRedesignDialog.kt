/*
 * A dialog where the user picks the change amount for a cash payment. The presenter calls
 * showAmounts with a total and an optional list of amounts, and the dialog turns each value that
 * AmountDistributor returns into a tab. Tapping a tab, or the without-change button, passes the
 * amount as a string to presenter.selectAmount. The presenter later calls sendRequestResult, which
 * posts an empty fragment result under the key CartPaymentFragment listens on, or calls close to
 * dismiss the dialog.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import cartpayment.CartChangeView
import cartpayment.beginDelayedTransition
import di.InjectionComponent
import kotlin.math.roundToInt
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import paymentutil.AmountDistributor
import paymentutil.AmountFormatter
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogCartChangeRedesignBinding
import ru.obterel.android.view.component.design_system.GoulashTab

internal class CartChangeRedesignDialog : BaseDialogFragment(), CartChangeView {

    @InjectPresenter
    internal lateinit var presenter: CartChangePresenter

    private val binding by viewBinding(DialogCartChangeRedesignBinding::bind)

    override fun getLayoutResId(): Int? = R.layout.dialog_cart_change_redesign

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenter is already set if the base class asks
        // providePresenter for it while it is being created.
        getComponent(InjectionComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    @ProvidePresenter
    fun providePresenter(): CartChangePresenter = presenter

    /**
     * The bundle is empty: the listener only needs to know the dialog finished, not which amount
     * was chosen.
     */
    override fun sendRequestResult() {
        setFragmentResult("ru.goulash.bizonCart.Change.REQUEST.KEY", bundleOf())
    }

    override fun showAmounts(deliveryTotal: Float, amounts: List<Int>?) {
        with(binding) {
            totalAmount.text = AmountFormatter.format(deliveryTotal)

            // The total is rounded before distributing, so 1249.6 becomes 1250. A null amounts
            // list is passed through unchanged, and each returned value becomes one tab whose
            // title is its decimal text.
            val values = AmountDistributor.distribute(deliveryTotal.roundToInt(), amounts)
            values.forEach { amount ->
                changeOptionsContainer.addView(
                    createTab(
                        amount.toString(),
                        presenter::selectAmount
                    )
                )
            }
        }
    }

    override fun close() {
        dismiss()
    }

    /**
     * The tab's title string is also the value handed to the listener, so the displayed text and
     * the selected amount are always the same string.
     */
    private fun createTab(title: String, listener: (String) -> Unit): GoulashTab {
        return GoulashTab(requireContext()).apply {
            text = title
            tabSize = GoulashTab.Size.S
            setOnClickListener {
                listener.invoke(title)
                // The transition on the root starts after the selection call, just as in the
                // without-change button handler.
                beginDelayedTransition(binding.root, false)
            }
        }
    }

    private fun setupListeners() {
        binding.withoutChangeButton.setOnClickListener {
            // "0" stands for no change in the same string form the tabs use.
            presenter.selectAmount("0")
            beginDelayedTransition(binding.root, false)
        }
    }

    companion object {
        fun create(): CartChangeRedesignDialog {
            return CartChangeRedesignDialog()
        }
    }
}
