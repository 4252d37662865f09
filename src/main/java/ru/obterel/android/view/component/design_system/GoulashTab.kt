/*
 * A centred text view whose Size enum sets text size and padding together whenever tabSize is
 * assigned.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A selectable tab of the design system. */
class GoulashTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    enum class Size(val textSp: Float, val paddingDp: Int) { S(14f, 8) }

    var tabSize: Size = Size.S
        set(value) {
            field = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, value.textSp)
            // Padding is dp scaled to pixels and doubled horizontally: S at density 2.0 gives 16
            // px top and bottom, 32 px left and right.
            val padding = (value.paddingDp * resources.displayMetrics.density).toInt()
            setPadding(padding * 2, padding, padding * 2, padding)
        }

    init {
        gravity = Gravity.CENTER
        tabSize = Size.S
    }
}
