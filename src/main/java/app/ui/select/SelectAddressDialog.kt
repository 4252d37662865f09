package app.ui.select

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.R
import app.databinding.SelectAddressBinding
import base.BaseDialogFragment
import base.viewBinding

/**
 * Yes/no dialog for address selection that posts its answer as a fragment result. Confirm posts
 * true and cancel posts false under REQUEST_KEY, and each then dismisses. Leaving the dialog any
 * other way posts nothing.
 */
class SelectAddressDialog : BaseDialogFragment() {
    private val binding by viewBinding(SelectAddressBinding::bind)

    override fun getLayoutResId(): Int? = R.layout.select_address

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)
    }

    /**
     * Unlike the request key, this key carries no package prefix, and since it is private a
     * listener must repeat the literal "result_key".
     */
    private val KEY_RESULT = "result_key"

    private fun onConfirmClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to true
            )
        )
        dismiss()
    }

    /**
     * Sends an explicit false rather than nothing, so the listener can tell a refusal from a
     * dismissal.
     */
    private fun onCancelClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to false
            )
        )
        dismiss()
    }

    companion object Factory {
        const val REQUEST_KEY = "ru.goulash.bizon.SelectAddressDialog.request_key"

        fun create(): SelectAddressDialog {
            return SelectAddressDialog()
        }
    }
}
