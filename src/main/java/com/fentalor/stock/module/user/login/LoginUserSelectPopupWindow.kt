/*
 * Shows a popup list of saved login entries (AreaCodeItem) in a RecyclerView, where each row can
 * be picked or deleted. The popup owns one LoginUserListAdapter, created lazily on first use,
 * which holds its own copy of the items. setItems fills the adapter and sizes the popup, and the
 * two listener setters forward their callbacks into it. A delete tap removes the entry through
 * LoginHelper and from the adapter's list before the remove callback fires, so callers see the
 * list already shortened.
 */
package com.fentalor.stock.module.user.login

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemLoginUserBinding
import com.fentalor.stock.databinding.LayoutPopListBinding
import com.fentalor.stock.utils.DensityUtils

class LoginUserSelectPopupWindow(context: Context) : PopupWindow(context) {

    /**
     * Inflated with no parent, so the root has no layout params until they are set at the end of
     * init.
     */
    private val binding: LayoutPopListBinding = LayoutPopListBinding.inflate(LayoutInflater.from(context), null, false)

    /**
     * The first getAdapter call, made in init, creates the adapter, and every later call returns
     * that same instance.
     */
    private val adapterLazy = lazy { LoginUserListAdapter() }

    private fun getAdapter() = adapterLazy.value

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置可以获得焦点
        isOutsideTouchable = true
        isFocusable = true
        // Outside taps dismiss the popup and are consumed. Returning false for every other event
        // leaves normal touch handling in place.
        setTouchInterceptor { _, event ->
            // dismiss when touching outside the popup
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                return@setTouchInterceptor true
            }
            false
        }
        contentView = binding.root
        //初始化recyclerView
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = getAdapter()

        // The popup spans the width minus common_margin on each side.
        contentView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            val padding = context.resources.getDimensionPixelSize(R.dimen.common_margin)
            leftMargin = padding
            rightMargin = padding
        }
    }

    /**
     * Fixed per-row height, used only to size the popup. For example, if dp2px(50f) returns 150,
     * three items make the popup 450 pixels tall.
     */
    private fun getItemHeight(): Int {
        return DensityUtils.dp2px(50f)
    }

    fun setItems(list: List<AreaCodeItem>?) {
        val list = list ?: emptyList()
        // A null or empty list leaves the previous height in place and only clears the rows.
        if (list.isNotEmpty()) {
            height = list.size * getItemHeight()
        }
        getAdapter().setDataList(list)
    }

    /**
     * Returns the adapter's backing list, so it reflects deletions made later from the popup.
     */
    fun getItems(): List<AreaCodeItem> {
        return getAdapter().getDataList()
    }

    fun setOnItemClickListener(callback: (Int, AreaCodeItem) -> Unit) {
        getAdapter().setOnItemClickListener(callback)
    }

    fun setOnItemRemoveListener(callback: (Int, AreaCodeItem) -> Unit) {
        getAdapter().setOnItemRemoveListener(callback)
    }

    class ViewHolder(val viewBinding: ItemLoginUserBinding) : RecyclerView.ViewHolder(viewBinding.root)
    class LoginUserListAdapter : RecyclerView.Adapter<ViewHolder>() {

        /**
         * The shown items, copied in by setDataList and shrunk by removeItem, so positions always
         * match getItemCount.
         */
        private val dataList = mutableListOf<AreaCodeItem>()
        fun getDataList(): List<AreaCodeItem> = dataList
        private var clickListener: ((Int, AreaCodeItem) -> Unit)? = null
        private var removeListener: ((Int, AreaCodeItem) -> Unit)? = null

        @SuppressLint("NotifyDataSetChanged")
        fun setDataList(list: List<AreaCodeItem>?) {
            // A null list clears all rows.
            val list = list ?: mutableListOf()
            dataList.clear()
            dataList.addAll(list)
            notifyDataSetChanged()
        }

        fun setOnItemClickListener(listener: ((Int, AreaCodeItem) -> Unit)?) {
            clickListener = listener
        }

        fun setOnItemRemoveListener(listener: ((Int, AreaCodeItem) -> Unit)?) {
            removeListener = listener
        }

        override fun getItemCount() = dataList.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemLoginUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Type 1 rows show the account, and other types show the area code and name. Rows with
            // nothing to show are hidden rather than dropped, so they still count in getItemCount
            // and in the popup height.
            val item = dataList[position]
            when (item.type) {
                1 -> {
                    if (item.account.isNullOrEmpty()) {
                        holder.itemView.isGone = true
                        return
                    }
                }

                else -> {
                    if (item.areaCode.isNullOrEmpty() && item.name.isNullOrEmpty()) {
                        holder.itemView.isGone = true
                        return
                    }
                }
            }
            // Needed because a recycled holder may have been hidden by an earlier bind.
            holder.itemView.isVisible = true
            // The area-code text is set even when hidden. A null areaCode formats as "+null", but
            // in that case this view is never visible.
            holder.viewBinding.tvAreaCode.isVisible = item.type != 1 && !item.areaCode.isNullOrEmpty()
            holder.viewBinding.tvAreaCode.text = String.format("+%s", item.areaCode)
            holder.viewBinding.tvAccount.text =
                if (item.type == 1) item.account else item.name

            holder.viewBinding.root.setOnClickListener {
                // use the current position, earlier removals shift the bound one
                val currentPosition = holder.adapterPosition
                // adapterPosition is NO_POSITION (-1) while the row is being removed, and this
                // range check rejects it.
                if (currentPosition in dataList.indices) {
                    clickListener?.invoke(currentPosition, dataList[currentPosition])
                }
            }
            holder.viewBinding.ivDelete.setOnClickListener {
                // use the current position, earlier removals shift the bound one
                removeItem(holder.adapterPosition)
            }
        }

        private fun removeItem(position: Int) {
            // Rejects NO_POSITION and any stale position coming from the delete button.
            if (position < 0 || position >= dataList.size) return
            val removeItem = dataList[position]
            // The saved entry is removed before the row. The callback gets the position and item
            // as they were before removal.
            LoginHelper.removeLoginUser(removeItem)
            notifyItemRemoved(position)
            dataList.removeAt(position)
            removeListener?.invoke(position, removeItem)
        }
    }


}
