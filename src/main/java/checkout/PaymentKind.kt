/*
 * Maps payment codes to enum values; fromCode gives null for a null or unknown code.
 */
package checkout

object PaymentKind {
    enum class Code(val code: String) {
        CASH("cash"),
        GOOGLE_PAY("google_pay");

        companion object {
            fun fromCode(code: String?) = entries.firstOrNull { it.code == code }
        }
    }
}
