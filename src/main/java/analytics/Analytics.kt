/*
 * Reports sign-ins to AppMetrica: trackAuthorization sends one "authorization" event carrying the
 * channel's lowercase code and the screen the sign-in started from.
 */
package analytics

import io.appmetrica.analytics.AppMetrica

enum class AuthChannel(val value: String) { SMS("sms"), WHATSAPP("whatsapp"), TELEGRAM("telegram"), WHATSAPP_SMS("whatsapp_sms"), PHONE("phone") }

class AnalyticsUtility {
    fun trackAuthorization(channel: AuthChannel, sourceScreen: String) =
        AppMetrica.reportEvent("authorization", mapOf("channel" to channel.value, "source_screen" to sourceScreen))
}
