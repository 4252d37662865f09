package app.ui.select

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.R
import app.databinding.SelectGenderBinding
import base.BaseDialogFragment
import base.viewBinding

/**
 * Gender picker dialog that posts the user's choice as an Int fragment result under REQUEST_KEY
 * and then dismisses. The male button posts 1 and the female button posts 2. There is no cancel
 * button, so closing the dialog any other way delivers no result.
 */
class SelectGenderDialog : BaseDialogFragment() {
    private val binding by viewBinding(SelectGenderBinding::bind)

    override fun getLayoutResId(): Int? = R.layout.select_gender

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.maleButton.setOnClickListener(::onMaleClick)
        binding.femaleButton.setOnClickListener(::onFemaleClick)
    }

    /**
     * Private, so listeners must read the Int under this literal string.
     */
    private val KEY_RESULT = "ru.goulash.bizon.SelectGenderDialog.result_key"

    /**
     * Posts 1, the value a listener receives for the male button.
     */
    private fun onMaleClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to 1
            )
        )
        dismiss()
    }

    /**
     * Posts 2, the value a listener receives for the female button.
     */
    private fun onFemaleClick(v: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                KEY_RESULT to 2
            )
        )
        dismiss()
    }

    companion object Factory {
        const val REQUEST_KEY = "ru.goulash.bizon.SelectGenderDialog.request_key"

        fun create(): SelectGenderDialog {
            return SelectGenderDialog()
        }
    }
}
