/*
 * Shows a bubble popup listing two US quote levels, each flagged with whether the user holds that
 * permission, and lets the user pick one. init wires the base popup's recycler view to the
 * adapter, and initItemData fills mData from the user's permissions. showAsDropDown places the
 * bubble below or above the anchor, depending on the free screen space. Tapping a permitted row
 * records selectedIndex, redraws the rows and reports the choice through mCallback. Tapping a row
 * without permission opens the web quotes page for that level instead, and the popup dismisses
 * after either tap.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemUsStallBinding
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.bubble.ArrowDirection
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil

class UsStallPopupWindow(private val context: Context) : BasePopup(context) {

    val adapter: StallNumberAdapter by lazy {
        StallNumberAdapter()
    }

    val popupContext: Context
        get() = context
    private var selectedIndex = 0

    init {
        mRecyclerView.adapter = adapter
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER)
        mBubbleLayout.shadowSize = UIUtil.dip2px(5f)
    }

    override fun getItemHeight(context: Context) = UIUtil.dip2px(40f)

    override fun getItemWidth(context: Context) = UIUtil.dip2px(210f)

    override fun initItemData(context: Context) {
        mData = listOf(
            StallItem(R.string.us_nasdaq_detail,SingleManager.getUserInfo().hasUsNasdaqPermission() ),
            StallItem(R.string.us_national_detail, SingleManager.getUserInfo().hasUsNationPermission() ),
        )
    }

    override fun showAsDropDown(anchor: View) {
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        // Show below the anchor when there is room, otherwise above it
        if (UIUtil.getWindowScreenHeight(anchor.context) - UIUtil.getNavigationBarHeight(anchor.context as Activity) - anchor.height - anchorLocation[1]> getRealHeight(anchor.context)) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER)
            // The x offset centres the popup under the anchor, taking its width as the item width
            // plus one shadow on each side. The -5dp y offset equals the shadow size set in init.
            super.showAsDropDown(anchor, (anchor.width - (getItemWidth(anchor.context) + 2 * mBubbleLayout.shadowSize)) / 2, -UIUtil.dip2px(5f))
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER)
            // The y value is in screen coordinates and puts the popup's bottom 5dp below the
            // anchor's top, so the bottom arrow overlaps the anchor by the shadow margin.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0] + (anchor.width - (getItemWidth(anchor.context) + 2 * mBubbleLayout.shadowSize)) / 2, anchorLocation[1] + UIUtil.dip2px(5f) - getRealHeight(anchor.context))
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    inner class StallNumberAdapter : RecyclerView.Adapter<StallNumberAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemUsStallBinding.inflate(LayoutInflater.from(popupContext), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mData.getOrNull(position) as StallItem?
            holder.bind(item,position)
        }

        override fun getItemCount() = mData.size

        inner class ViewHolder(private val binding: ItemUsStallBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: StallItem?,position: Int) {
                item?.let {

                    if (!item.hasPermission) {
                        binding.permissionTip.visibility = View.VISIBLE
                        binding.tvName.setTextColor(ResUtils.getColorFromTop(R.color.dark_third_text_color))
                    } else {
                        binding.permissionTip.visibility = View.GONE
                        binding.tvName.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color))
                    }
                    binding.cbSelect.isChecked = selectedIndex == position

                    binding.tvName.text = ResUtils.getStringFromTop(item.titleRes)
                }

                // Listeners are set even when item is null, so tapping such a row takes the web
                // page branch.
                binding.cbSelect.setOnClickDebounced { onItemSelected(item,position) }
                itemView.setOnClickDebounced { onItemSelected(item,position) }
            }

            private fun onItemSelected(item: StallItem?,position: Int) {
                if ( item == null || !item.hasPermission) {
                    // This unchecks the box the tap toggled, then opens the quotes page with
                    // levelType set to the row position, for example 1 for the second row.
                    binding.cbSelect.isChecked = false
                    CommonWebViewActivity.open(
                        popupContext,
                        "",
                        HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index?market=us&levelType=${position}")
                    )
                } else {
                    selectedIndex = position
                    // A full refresh also unchecks the previously selected row.
                    adapter.notifyDataSetChanged()
                    mCallback?.onItemSelect(position, item)
                }
                dismiss()
            }
        }
    }
}
