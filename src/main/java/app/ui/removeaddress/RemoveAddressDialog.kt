/*
 * Confirmation dialog for removing an address that reports the user's choice back through the
 * fragment result API. Confirm posts true and cancel posts false under REQUEST_KEY, then each
 * dismisses the dialog. The header's close button dismisses without posting anything, so a
 * listener registered for REQUEST_KEY gets no result in that case.
 */
package app.ui.removeaddress

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.R
import app.databinding.RemoveAddressBinding
import base.BaseDialogFragment
import base.viewBinding

class RemoveAddressDialog : BaseDialogFragment() {
    private val binding by viewBinding(RemoveAddressBinding::bind)

    override fun getLayoutResId(): Int? = R.layout.remove_address

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)

        binding.header.setOnCloseClickListener(::onCloseClick)
    }

    /**
     * Private, so a listener must read the Boolean using this same literal string.
     */
    private val KEY_RESULT = "ru.goulash.bizon.remove_address.result_key"

    private fun onConfirmClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to true
            )
        )
        dismiss()
    }

    private fun onCancelClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to false
            )
        )
        dismiss()
    }

    /**
     * Posts no fragment result, unlike cancel, so listeners cannot tell this apart from the dialog
     * never answering.
     */
    private fun onCloseClick(v: View) {
        dismiss()
    }

    companion object Factory {
        const val REQUEST_KEY = "ru.goulash.bizon.remove_address.request_key"

        fun create(): RemoveAddressDialog {
            return RemoveAddressDialog()
        }
    }
}
