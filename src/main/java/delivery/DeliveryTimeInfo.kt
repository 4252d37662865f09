/*
 * Turns a delivery slot into display text, an icon and a button label, each chosen by delivery
 * type.
 */
package delivery

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import model.Delivery.DeliveryType
import ru.obterel.android.R

/** When an order arrives: at date, in time minutes, shown in timeZone (the device's when null). */
class DeliveryTimeInfo(val type: DeliveryType, val date: Date, val time: Int, val timeZone: String?) {
    fun buildText(context: Context): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        // An unknown zone id falls back to GMT, as TimeZone.getTimeZone does; a null zone keeps
        // the device's.
        timeZone?.let { format.timeZone = TimeZone.getTimeZone(it) }
        return context.getString(R.string.delivery_time_at, format.format(date))
    }

    /**
     * Bounds are set to the intrinsic size because a drawable with empty bounds draws nothing;
     * UNDEFINED or a missing resource gives null.
     */
    fun buildIcon(context: Context): Drawable? = when (type) {
        DeliveryType.DELIVERY -> R.drawable.ic_delivery
        DeliveryType.SELF -> R.drawable.ic_self
        DeliveryType.RESTAURANT -> R.drawable.ic_restaurant
        DeliveryType.UNDEFINED -> null
    }?.let { ContextCompat.getDrawable(context, it)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) } }

    /**
     * time fills the string's format argument; DELIVERY and UNDEFINED both use the delivery text.
     */
    fun buildButtonText(context: Context): String = context.getString(
        when (type) {
            DeliveryType.SELF -> R.string.delivery_time_description_self
            DeliveryType.RESTAURANT -> R.string.delivery_time_description_restaurant
            else -> R.string.delivery_time_description_delivery
        },
        time
    )
}
