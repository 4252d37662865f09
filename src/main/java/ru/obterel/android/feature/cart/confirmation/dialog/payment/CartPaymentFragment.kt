/*
 * A dialog that lists payment methods in a RecyclerView and sends the chosen one back as a
 * fragment result. In onCreate it builds a Google Pay client for the production environment and
 * asks it whether the device is ready to pay. The answer reaches the presenter asynchronously
 * through setGooglePayAvailable. When a method is selected, cash with delivery first opens
 * CartChangeRedesignDialog and sends the result only after that dialog reports back. Any other
 * choice is sent and the dialog dismissed at once. Cancelling sends a null payment type.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseDialogFragment
import base.viewBinding
import cartpayment.CartPaymentView
import cartpayment.PaymentAdapter
import checkout.PaymentKind
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import di.InjectionComponent
import extensions.hide
import extensions.show
import model.Delivery
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import paymenttype.PaymentListItem
import paymenttype.PaymentMethod
import paymentutil.PaymentDataSource
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentCartPaymentBinding

class CartPaymentFragment : BaseDialogFragment(), CartPaymentView {

    lateinit var analyticsTracker: @JvmSuppressWildcards Router

    lateinit var paymentRouter: Router

    @InjectPresenter
    internal lateinit var presenter: CartPaymentPresenter

    private val binding by viewBinding(FragmentCartPaymentBinding::bind)

    /**
     * The adapter is lazy because it captures presenter::selectPaymentType, and the presenter only
     * exists after injection in onCreate.
     */
    private val adapter by lazy { PaymentAdapter(presenter::selectPaymentType) }

    private var paymentsClient: PaymentsClient? = null

    override fun getLayoutResId(): Int? = R.layout.fragment_cart_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(InjectionComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        val googlePayWallet = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .setTheme(WalletConstants.THEME_LIGHT)
            .build()

        paymentsClient = Wallet.getPaymentsClient(requireActivity(), googlePayWallet)
        // This must follow the assignment above, because checkGooglePayReady dereferences
        // paymentsClient with a non-null assertion.
        checkGooglePayReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recycler.adapter = adapter
    }

    override fun onCancel(dialog: DialogInterface) {
        // A null PAYMENT_TYPE under the same key lets the receiver tell a cancelled dialog apart
        // from a chosen method.
        setFragmentResult("ru.goulash.bizon.CHOOSE_PAYMENT_TYPE_DIALOG", bundleOf(
            "ru.goulash.bizon.PAYMENT_TYPE" to null,
        ))
        super.onCancel(dialog)
    }

    @ProvidePresenter
    fun providePresenter(): CartPaymentPresenter = presenter

    override fun onPaymentTypeSelected(
        paymentMethod: PaymentMethod?,
        deliveryType: Delivery.DeliveryType?
    ) {
        // Both conditions must hold. Cash with pickup, a null method or an unknown code, and any
        // non-cash method all take the direct path in the else branch.
        if (PaymentKind.Code.fromCode(paymentMethod?.type) == PaymentKind.Code.CASH && deliveryType == Delivery.DeliveryType.DELIVERY) {
            // The listener is registered on parentFragmentManager before the change dialog is
            // shown. That dialog is shown on the same manager, so its setFragmentResult arrives
            // here. The received bundle is ignored, and paymentMethod is taken from this closure.
            // Passing this as the owner ties the listener to this fragment's lifecycle.
            parentFragmentManager.setFragmentResultListener("ru.goulash.bizonCart.Change.REQUEST.KEY", this) { _, _ ->
                setFragmentResult("ru.goulash.bizon.CHOOSE_PAYMENT_TYPE_DIALOG", bundleOf(
                    "ru.goulash.bizon.PAYMENT_TYPE" to paymentMethod,
                ))
                dismiss()
            }
            CartChangeRedesignDialog.create().show(parentFragmentManager, "ru.goulash.bizonCart.Change.Redesign")
        } else {
            setFragmentResult("ru.goulash.bizon.CHOOSE_PAYMENT_TYPE_DIALOG", bundleOf(
                "ru.goulash.bizon.PAYMENT_TYPE" to paymentMethod,
            ))
            dismiss()
        }
    }

    override fun showPaymentItems(paymentItems: List<PaymentListItem>, indexUpdate: List<Int>) {
        if (paymentItems.isEmpty()) {
            binding.paymentTypesEmpty.show()
            binding.recycler.hide()
        } else {
            binding.paymentTypesEmpty.hide()
            binding.recycler.show()
            // A mutable copy of the list is handed to the adapter. Then only the rows listed in
            // indexUpdate are refreshed, so indexUpdate [2] redraws row 2 after the submit.
            adapter.submitItems(paymentItems.toMutableList())
            if (indexUpdate.isNotEmpty()) {
                indexUpdate.forEach {
                    adapter.refreshItem(it)
                }
            }
        }
    }

    override fun setLoading(loading: Boolean) {
        binding.progressLayout.root.visibility = if (loading) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * When PaymentDataSource.paymentJson() returns null, no request is built and the presenter is
     * never told about Google Pay availability.
     */
    private fun checkGooglePayReady() {
        val request = PaymentDataSource.paymentJson()?.let {
            IsReadyToPayRequest.fromJson(it.toString())
        }
        request?.let {
            paymentsClient!!.isReadyToPay(it).addOnCompleteListener { task: Task<Boolean> ->
                val isReady = try {
                    // An ApiException counts as not ready. A null result also gives false, because
                    // the check below compares with true.
                    task.getResult(ApiException::class.java)
                } catch (exception: ApiException) {
                    false
                }
                presenter.setGooglePayAvailable(isReady == true)
            }
        }
    }
}
