/*
 * Money helpers for checkout: change amounts, ruble formatting and the Google Pay readiness JSON.
 */
package paymentutil

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AmountDistributor {
    /**
     * Notes to round up to. For total 450 the rounded values are 500, 500, 1000 and 5000; keeping
     * those above 450, once each, gives 500, 1000, 5000.
     */
    private val NOTES = listOf(100, 500, 1000, 5000)

    /**
     * The amounts a customer may pay a total with, to get change: the given ones, else the total rounded
     * up to each bank note; only those above the total, ascending, once each.
     */
    fun distribute(total: Int, amounts: List<Int>?): List<Int> =
        (amounts ?: NOTES.map { note -> (total + note - 1) / note * note }).filter { it > total }.distinct().sorted()
}

/**
 * Russian symbols put a comma before at most two fraction digits; a no-break space in the output
 * becomes a plain space.
 */
object AmountFormatter {
    /** 349.6 gives "349,6 ₽", 1500 gives "1 500 ₽". */
    fun format(amount: Float): String =
        DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru"))).format(amount).replace('\u00a0', ' ') + " ₽"
}

object PaymentDataSource {
    /** The Google Pay readiness request: cards of the networks the app takes; null if it can't be built. */
    fun paymentJson(): JSONObject? = try {
        // Asks for card payments on the two networks, with either PAN_ONLY or CRYPTOGRAM_3DS
        // authentication.
        JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(JSONObject()
                .put("type", "CARD")
                .put("parameters", JSONObject()
                    .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                    .put("allowedCardNetworks", JSONArray().put("MASTERCARD").put("VISA")))))
    } catch (e: JSONException) {
        null
    }
}
