/*
 * Small view helpers: visibility shortcuts, a click listener that drops rapid repeats, and a plain
 * RecyclerView adapter of one-line text rows whose items are replaced wholesale through
 * submitItems.
 */
package util

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** A click within debounceDelay ms of the last handled one is ignored. */
fun View.setDebounceClickListener(debounceDelay: Long, action: (View) -> Unit) {
    // Starting at minus the delay lets the first click through; with a 500 ms delay, clicks at
    // 1000, 1300 and 1600 ms run, skip, run, since only handled clicks move last.
    var last = -debounceDelay
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= debounceDelay) {
            last = now
            action(it)
        }
    }
}

/** A list of one-line rows; a click on a row hands its item on. */
open class TextListAdapter<T>(private val label: (T) -> String, private val onClick: (T) -> Unit) :
    RecyclerView.Adapter<TextListAdapter.Holder>() {
    private var items: List<T> = emptyList()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun submitItems(items: List<T>) {
        this.items = items
        // With no diffing, every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Padding is in raw pixels, not dp.
        setPadding(48, 36, 48, 36)
        textSize = 16f
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = label(item)
        // Set on each bind so a recycled holder hands on its current item.
        holder.text.setOnClickListener { onClick(item) }
    }
}
