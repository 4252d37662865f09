/*
 * Serializable so a method fits in a Bundle; PaymentListItem wraps one per list row.
 */
package paymenttype

import java.io.Serializable

/** A way to pay; type is a PaymentKind code. */
data class PaymentMethod(val type: String, val name: String) : Serializable

data class PaymentListItem(val method: PaymentMethod)
