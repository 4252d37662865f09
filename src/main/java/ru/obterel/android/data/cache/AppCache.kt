/*
 * Holds the one current CheckoutState; readers get whatever was set last, and updateState with
 * null clears it.
 */
package ru.obterel.android.data.cache

import model.Delivery.DeliveryType
import paymenttype.PaymentMethod

/**
 * The checkout being made: what the payment dialogs offer and what is chosen. The cart screen fills
 * it; change is the amount to give change from, "0" for none.
 */
data class CheckoutState(
    val paymentMethods: List<PaymentMethod>,
    val deliveryType: DeliveryType?,
    val total: Float,
    val changeAmounts: List<Int>? = null,
    val change: String? = null,
)

class AppCache {
    /**
     * Only updateState writes it; changes go through copy, since CheckoutState is immutable.
     */
    var state: CheckoutState? = null
        private set

    fun updateState(state: CheckoutState?) {
        this.state = state
    }
}
