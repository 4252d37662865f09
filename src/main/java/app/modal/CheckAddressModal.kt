/*
 * Shows a street and building number as the title and a label that depends on whether the order is
 * self-delivery, then reports a boolean under a private request key through the fragment result
 * API. newInstance packs the arguments, onCreate copies them into fields, and onViewCreated reads
 * those fields. Confirm and any other close report true. The erase button reports false and raises
 * a flag so that onDismiss adds nothing after it.
 */
package app.modal

import base.BaseModal
import base.viewBinding
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import ru.obterel.android.R
import ru.obterel.android.databinding.ModalCheckAddressBinding

class CheckAddressModal : BaseModal() {

    private val binding by viewBinding(ModalCheckAddressBinding::bind)

    private var street: String? = null
    private var buildNumber: String? = null

    private var selfDelivery: Boolean = false

    /**
     * Set only by the erase button. Once set, onDismiss returns early, so no true result under the
     * same request key follows the false one.
     */
    private var erased: Boolean = false

    override fun getLayoutResId(): Int = R.layout.modal_check_address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, every field keeps its default: no street means the layout's title
        // stays, and false selects the usual delivery label.
        arguments?.let {
            street = it.getString(ADDRESS_STREET)
            buildNumber = it.getString(ADDRESS_BUILD_NUMBER)
            selfDelivery = it.getBoolean(IS_SELF_DELIVERY)
        }
    }

    /**
     * Every dismissal but the erase button's reports true under the same key, including back press
     * or an outside tap, so a caller treats plain closing as confirmation.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (erased) return
        setFragmentResult(
            REQUEST_KEY,
            Bundle().apply {
                putBoolean(
                    RESULT_KEY,
                    true
                )
            }
        )
    }

    override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The title is built only when a street was given. For example, street "A" with building
        // "5" gives "A 5". With a null or empty building number the title is just "A", with no
        // trailing space.
        street?.let {
            binding.modalTitle.text = StringBuilder(it).apply {
                if (!buildNumber.isNullOrEmpty()) {
                    append(" ")
                    append(buildNumber)
                }
            }.toString()
        }

        updateDeliveryLabel(selfDelivery)

        // dismiss() also leads to onDismiss, and erased is still false here. So true is set a
        // second time under the same key, with the same value.
        binding.modalConfirm.setOnClickListener {
            setFragmentResult(
                REQUEST_KEY,
                Bundle().apply {
                    putBoolean(
                        RESULT_KEY,
                        true
                    )
                }
            )
            dismiss()
        }

        binding.modalErase.setOnClickListener {
            // The flag is raised before setFragmentResult and dismissModal. Any dismissal callback
            // that follows then sees it and leaves the false result in place.
            erased = true
            setFragmentResult(
                REQUEST_KEY,
                Bundle().apply {
                    putBoolean(
                        RESULT_KEY,
                        false
                    )
                }
            )
            dismissModal()
        }
    }

    /**
     * True picks the self-delivery text. Any other value falls back to the usual delivery text.
     */
    private fun updateDeliveryLabel(selfDelivery: Boolean) {
        binding.deliveryLabel.setText(
            when {
                selfDelivery -> R.string.check_address_self_delivery
                else -> R.string.delivery_usual
            }
        )
    }

    companion object Factory {

        private const val ADDRESS_STREET =
          "ru.goulash.bizon.CheckAddressModal.ADDRESS_STREET"

        private const val ADDRESS_BUILD_NUMBER =
          "ru.goulash.bizon.CheckAddressModal.ADDRESS_BUILD_NUMBER"

        private const val IS_SELF_DELIVERY =
          "ru.goulash.bizon.CheckAddressModal.IS_SELF_DELIVERY"

        private const val REQUEST_KEY =
          "ru.goulash.bizon.CheckAddressModal.REQUEST_KEY"

        /**
         * Public so that a caller can read the boolean out of the result bundle.
         */
        const val RESULT_KEY =
          "ru.goulash.bizon.CheckAddressModal.RESULT_KEY"

        /**
         * Each value is stored under a private key that onCreate reads back with the matching
         * getter.
         */
        fun newInstance(
          addressStreet: String,
          addressBuildNumber: String,
          selfDelivery: Boolean,
        ): CheckAddressModal =
          CheckAddressModal()
            .apply {
                arguments = Bundle().apply {
                    putString(
                      ADDRESS_STREET,
                      addressStreet
                    )
                    putString(
                      ADDRESS_BUILD_NUMBER,
                      addressBuildNumber
                    )
                    putBoolean(
                      IS_SELF_DELIVERY,
                      selfDelivery
                    )
                }
            }
    }
}
