/*
 * Lists language names and reports taps to the listener by position. The row whose text equals
 * selectedItem is drawn in the primary text color. A tap does not move that highlight here,
 * because selectedItem is fixed when the adapter is built.
 */
package com.fentalor.stock.module.trade.hold.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.ValueChangeListener

class LanguageAdapter(
    private val context: Context,
    private val selectedItem: String?,
    private val items: Array<CharSequence>,
    private val listener: ValueChangeListener?
) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): LanguageHolder {
        val view = inflater.inflate(R.layout.language_item, parent, false)
        return LanguageHolder(view)
    }

    /**
     * Only the position reaches the listener; the clicked view is not used.
     */
    private fun handleItemClick(v: View?, position: Int) {
        listener?.onValueChanged(position)
    }

    inner class LanguageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView? = itemView.findViewById(R.id.text_tv)
        private val divider: View? = itemView.findViewById(R.id.divider_view)

        fun getTextView(): TextView? {
            return textView
        }

        fun getDivider(): View? {
            return divider
        }

    }

    override fun onBindViewHolder(holder: LanguageHolder, i: Int) {
        val textView = holder.getTextView()
        // Compares by string content, so a null selectedItem highlights no row.
        if (selectedItem == items[i].toString()) {
            textView?.setTextColor(ResUtils.getColorFromTop(R.color.textColorPrimary))
        } else {
            textView?.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color))
        }
        textView?.text = items[i]
        // Captures the bind-time index; this stays valid because the items array never changes
        // inside the adapter.
        textView?.setOnClickListener {
            handleItemClick(it, i)
        }
        val divider = holder.getDivider()
        // Only the last row hides its divider. With 3 items, index 2 gets GONE and indexes 0 and 1
        // stay VISIBLE.
        if (i == items.size - 1) {
            divider?.visibility = View.GONE
        } else {
            divider?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
