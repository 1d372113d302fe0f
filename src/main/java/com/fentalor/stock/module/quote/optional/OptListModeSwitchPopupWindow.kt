/*
 * Shows a popup listing three stock-list display modes and reports which one the user taps. The
 * popup inflates a shadowed list layout and hands a fixed list of ModeItem entries to an inner
 * RecyclerView adapter, which marks the entry whose mode number matches the selected mode. The
 * adapter starts from OptListAction.getOptListMode(), and selectMode can override that later.
 * Tapping a different mode re-marks the items and then calls the listener set through
 * setOnModeSelectedListener, while tapping the current mode does nothing.
 */
package com.fentalor.stock.module.quote.optional

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemOptListModeBinding
import com.fentalor.stock.databinding.LayoutPopListShadowBinding
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.model.optstock.OptListAction

/**
 * 自選列表模式切換彈窗
 */
class OptListModeSwitchPopupWindow(context: Context) :
    PopupWindow(context) {
    private val binding: LayoutPopListShadowBinding =
        LayoutPopListShadowBinding.inflate(LayoutInflater.from(context), null, false)

    private val adapter by lazy {
        OptListModeAdapter()
    }

    /**
     * Mode numbers 0, 1 and 2 are compared with the adapter's selectedMode, so they must use the
     * same numbering as OptListAction.getOptListMode() and selectMode.
     */
    private val modes by lazy {
        listOf(
            ModeItem(
                0,
                R.drawable.sel_opt_list_mode_def,
                ResourceUtil.getStringFromTop(R.string.opt_def_list_mode)
            ),
            ModeItem(
                1,
                R.drawable.sel_opt_list_mode_chart,
                ResourceUtil.getStringFromTop(R.string.opt_chart_list_mode)
            ),
            ModeItem(
                2,
                R.drawable.sel_opt_list_mode_logo,
                ResourceUtil.getStringFromTop(R.string.opt_logo_list_mode)
            )
        )
    }

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true
        // Outside touches dismiss the popup and are consumed. Every other touch returns false, so
        // the popup handles it normally.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                return@setTouchInterceptor true
            }
            return@setTouchInterceptor false
        }
        contentView = binding.root

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        // setDataList re-applies the adapter's stored selection, so the row matching the saved
        // mode is marked before the first display.
        adapter.setDataList(modes)
    }

    fun selectMode(selMode: Int) {
        adapter.setSelectedMode(selMode)
    }

    fun setOnModeSelectedListener(onModeSelectedListener: (Int, ModeItem) -> Unit) {
        adapter.setOnModeSelectedListener(onModeSelectedListener)
    }

    class OptListModeAdapter() :
        RecyclerView.Adapter<ViewHolder>() {
        private val items = mutableListOf<ModeItem>()
        private var listener: ((Int, ModeItem) -> Unit)? = null
        /**
         * This is read once, when the adapter is created. A saved value matching none of 0, 1 or 2
         * leaves every row unselected.
         */
        private var selectedMode : Int = OptListAction.getOptListMode()

        fun setDataList(dataList: List<ModeItem>?) {
            items.clear()
            // A null list leaves the adapter empty rather than failing.
            val targetDataList = dataList ?: mutableListOf()
            items.addAll(targetDataList)
            // New items start with selected false, so the remembered mode must be applied again to
            // them.
            setSelectedMode(selectedMode)
            notifyDataSetChanged()
        }

         fun setSelectedMode(selMode: Int) {
            selectedMode = selMode
            items.forEach {
                it.selected = (it.mode == selMode)
            }
            // All rows are rebound so that both the old and the new selected row redraw. An empty
            // list gives a zero-length range.
            notifyItemRangeChanged(0, items.size)
        }

        fun setOnModeSelectedListener(onModeSelectedListener: ((Int, ModeItem) -> Unit)?) {
            listener = onModeSelectedListener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                ItemOptListModeBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.binding.ivIcon.setImageResource(item.iconRes)
            holder.binding.ivIcon.isSelected = item.selected
            holder.binding.tvName.text = item.text
            holder.binding.tvName.isSelected = item.selected
            holder.binding.root.setOnClickListener {
                onItemClicked(item, position)
            }
            // The divider is hidden only under the last row. With three items, positions 0 and 1
            // show it and position 2 does not.
            holder.binding.divider.visibility = if (position == items.lastIndex) View.GONE else View.VISIBLE
        }

        private fun onItemClicked(item: ModeItem, position: Int) {
            // If selectedMode is 1 and the chart row (mode 1) is tapped, this returns early and
            // the listener is not called.
            if (selectedMode == item.mode) {
                return
            }
            setSelectedMode(item.mode)
            // The listener runs after the rows are re-marked. Nothing here dismisses the popup, so
            // the caller must dismiss it if needed.
            listener?.invoke(position, item)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    class ViewHolder(val binding: ItemOptListModeBinding) : RecyclerView.ViewHolder(binding.root)

    class ModeItem(val mode: Int, val iconRes: Int, val text: String) {
        /**
         * Only setSelectedMode changes this flag. The adapter holds the same ModeItem objects as
         * the popup's modes list, so the flag is visible through both.
         */
        var selected: Boolean = false
    }
}
