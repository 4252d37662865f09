/*
 * Shows an estimated delivery time, with its icon and a description, all built by DeliveryTimeInfo
 * from the arguments. It may also show one button offering to switch to another delivery type.
 * newInstance stores delivery types as ordinals, and onViewCreated maps them back through
 * DeliveryType.entries, so both sides depend on the same enum order. updateChangeButton picks the
 * button's target from the current type and the available ones. Pressing the button sends that
 * DisplayType's ordinal as the result and dismisses the modal.
 */
package app.modal

import model.Delivery.DeliveryType
import base.BaseModal
import base.viewBinding
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.setFragmentResult
import delivery.DeliveryTimeInfo
import java.util.Date
import ru.obterel.android.R
import ru.obterel.android.databinding.ModalDeliveryTimeBinding
import util.gone
import util.setDebounceClickListener
import util.visible

class DeliveryTimeModal : BaseModal() {

    /**
     * The ordinal of these entries is the result value the caller receives, so reordering them
     * changes its meaning. ANY_ANOTHER stands for more than one possible alternative.
     */
    enum class DisplayType {
        DELIVERY,
        SELF,
        RESTAURANT,
        ANY_ANOTHER,
    }

    private val binding by viewBinding(ModalDeliveryTimeBinding::bind)

    override fun getLayoutResId(): Int = R.layout.modal_delivery_time

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // The int is used directly as an index. A missing key reads as 0, which selects the first
        // entry.
        val deliveryType = DeliveryType.entries[
            requireArguments().getInt(INFO_TYPE)
        ]
        // A missing array becomes an empty list. Then no alternative can be found, and the change
        // button is hidden.
        val availableTypes = arguments?.getIntArray(ARG_AVAILABLE_TYPES)
            ?.let { items -> items.map { DeliveryType.entries[it] } }
            ?: emptyList()

        // eta is null when newInstance got a null date. In that case info is null, and the time
        // text, icon and description are all set to null.
        val eta = BundleCompat.getSerializable(requireArguments(), DELIVERY_DATE, Date::class.java)
        // newInstance stores 0 for a null time, so here an absent time and 0 look the same.
        val time = requireArguments().getInt(DELIVERY_TIME)
        val timeZone = requireArguments().getString(DISPLAY_TIME_ZONE)

        val info = eta?.let { date -> DeliveryTimeInfo(deliveryType, date, time, timeZone) }

        binding.deliveryTime.text = info?.buildText(requireContext())
        // also runs even when info is null. The null drawable then replaces any start drawable
        // that the layout set.
        info?.buildIcon(requireContext())
          .also {
              TextViewCompat.setCompoundDrawablesRelative(
                binding.deliveryTime,
                it,
                null,
                null,
                null
              )
          }

        binding.deliveryDescription.text = info?.buildButtonText(requireContext())

        binding.closeModal.setOnClickListener {
            dismiss()
        }

        updateChangeButton(deliveryType, availableTypes)
    }

    private fun updateChangeButton(
      deliveryType: DeliveryType,
      availableDeliveryTypes: List<DeliveryType>,
    ) {
        // For example, if the current type is RESTAURANT and [RESTAURANT, DELIVERY, SELF] are
        // available, filtering leaves two types and the button reads ANY_ANOTHER. With
        // [RESTAURANT, SELF], only SELF remains, so the button offers SELF.
        val buttonType = when (deliveryType) {
            DeliveryType.RESTAURANT -> {
                val types = availableDeliveryTypes.filter { type ->
                    type != DeliveryType.RESTAURANT &&
                      type != DeliveryType.UNDEFINED
                }
                when {
                    types.size > 1 -> DisplayType.ANY_ANOTHER
                    types.size == 1 -> {
                        when (types.firstOrNull()) {
                            DeliveryType.DELIVERY -> DisplayType.DELIVERY
                            DeliveryType.SELF -> DisplayType.SELF
                            else -> null
                        }
                    }

                    else -> null
                }
            }

            // Only one alternative is offered. SELF wins over RESTAURANT when both are available.
            DeliveryType.DELIVERY -> {
                when {
                    availableDeliveryTypes.contains(DeliveryType.SELF) -> DisplayType.SELF
                    availableDeliveryTypes.contains(DeliveryType.RESTAURANT) -> DisplayType.RESTAURANT
                    else -> null
                }
            }

            // DELIVERY wins over RESTAURANT when both are available. Any current type not matched
            // above, such as UNDEFINED, gets no button.
            DeliveryType.SELF -> {
                when {
                    availableDeliveryTypes.contains(DeliveryType.DELIVERY) -> DisplayType.DELIVERY
                    availableDeliveryTypes.contains(DeliveryType.RESTAURANT) -> DisplayType.RESTAURANT
                    else -> null
                }
            }

            else -> null
        }

        // A null choice hides the button. A non-null one sets the label and the click action, then
        // shows the button.
        if (buttonType != null) {
            with(binding.buttonChangeType) {
                text = buildTypeLabel(buttonType)
                setDebounceClickListener(debounceDelay = 1_000) {
                    sendResult(buttonType)
                }
                visible()
            }
        } else {
            binding.buttonChangeType.gone()
        }
    }

    /**
     * The three specific types join the shared change-button prefix and the type name with one
     * space. ANY_ANOTHER uses its own complete string instead.
     */
    private fun buildTypeLabel(displayType: DisplayType): CharSequence = when (displayType) {
        DisplayType.DELIVERY -> String.format(
            "%s %s",
            requireContext().getString(R.string.modal_delivery_time_change_button),
            requireContext().getString(R.string.delivery_delivery)
        )

        DisplayType.SELF -> String.format(
            "%s %s",
            requireContext().getString(R.string.modal_delivery_time_change_button),
            requireContext().getString(R.string.delivery_self)
        )

        DisplayType.RESTAURANT -> String.format(
            "%s %s",
            requireContext().getString(R.string.modal_delivery_time_change_button),
            requireContext().getString(R.string.delivery_restaurant)
        )

        DisplayType.ANY_ANOTHER -> requireContext().getString(R.string.order_info_etl_modal_other_delivery_btn)
    }

    /**
     * The caller receives the ordinal and can map it back through DisplayType.entries.
     */
    private fun sendResult(type: DisplayType) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_KEY to type.ordinal
            )
        )
        dismissModal()
    }

    companion object Factory {

        private const val INFO_TYPE =
            "ru.goulash.bizon.DeliveryTimeModal.INFO_TYPE"

        private const val ARG_AVAILABLE_TYPES =
            "ru.goulash.bizon.DeliveryTimeModal.ARG_AVAILABLE_TYPES"

        private const val DELIVERY_DATE =
            "ru.goulash.bizon.DeliveryTimeModal.DELIVERY_DATE"

        private const val DELIVERY_TIME =
            "ru.goulash.bizon.DeliveryTimeModal.DELIVERY_TIME"

        private const val DISPLAY_TIME_ZONE =
            "display_time_zone"

        private const val REQUEST_KEY =
            "ru.goulash.bizon.DeliveryTimeModal.REQUEST_KEY"

        const val RESULT_KEY =
            "ru.goulash.bizon.DeliveryTimeModal.RESULT_KEY"

        fun newInstance(
            deliveryType: DeliveryType,
            availableDeliveryTypes: List<DeliveryType>,
            eta: Date?,
            time: Int?,
            timeZone: String?,
        ): DeliveryTimeModal = DeliveryTimeModal().apply {
            arguments = Bundle(4).apply {
                // onViewCreated indexes DeliveryType.entries with this ordinal.
                putInt(INFO_TYPE, deliveryType.ordinal)
                putIntArray(
                    ARG_AVAILABLE_TYPES,
                    availableDeliveryTypes.map(DeliveryType::ordinal)
                        .toIntArray()
                )
                // A null eta is stored as null, and reading it back gives null, which leaves info
                // unset.
                putSerializable(DELIVERY_DATE, eta)
                // A null time is stored as 0.
                putInt(DELIVERY_TIME, time ?: 0)
                putString(DISPLAY_TIME_ZONE, timeZone)
            }
        }
    }
}
