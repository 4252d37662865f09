/*
 * A dialog header built in code: a title from the XML android:text attribute and a close glyph
 * kept at the end.
 */
package app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog's header: its title and a close button. */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val close = TextView(context).apply { text = "✕"; textSize = 20f; setPadding(24, 0, 0, 0) }

    init {
        // The pooled TypedArray is recycled right after reading; a missing text attribute leaves
        // the title null.
        val title = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0).also { recycle() } }
        addView(TextView(context).apply { text = title; textSize = 18f }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) = close.setOnClickListener(listener)
}
