/*
 * Shows a bubble popup listing DeepSetItem entries as toggleable text rows, either below or above
 * an anchor view. setData filters the incoming list into the inner adapter, and each row's
 * ViewHolder forces its width from getItemWidth. showAsDropDown measures the free space under the
 * anchor and then flips the arrow direction and position to match. Clicking a row flips isSelected
 * on the item object itself and reports it through mCallback.
 */
package com.fentalor.stock.module.quote.view.deep

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.databinding.LayoutDeepSetBinding
import com.fentalor.stock.module.quote.stockquote.views.BasePopup
import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter
import com.fentalor.stock.views.bubble.ArrowDirection
import com.yx.basic.common.Global
import com.yx.basic.utils.UIUtil

class DeepSetPopupWindow(context: Context, listener: BasePopup.OnItemSelectListener<DeepSetItem>?) :
    BasePopup(context, listener) {
    private val mAdapter: DeepSetAdapter by lazy {
        DeepSetAdapter(context)
    }

    init {
        mRecyclerView.adapter = mAdapter
        // Removes only the decoration at index 0, and only when one exists.
        if (mRecyclerView.itemDecorationCount > 0) {
            mRecyclerView.removeItemDecorationAt(0)
        }
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_RIGHT)
        // This 36dp arrow position also feeds the horizontal offset computed in showAsDropDown.
        mBubbleLayout.arrowPosition = UIUtil.dip2px(36f)
        mBubbleLayout.setShadowSize(UIUtil.dip2px(5f))
    }

    override fun getItemHeight(context: Context): Int {
        return UIUtil.dip2px(28f)
    }

    override fun getItemWidth(context: Context): Int {
        // Language type 3 gets 164dp rows instead of 112dp.
        return if (Global.getAppLangType() == 3) {
            UIUtil.dip2px(164f)
        } else {
            UIUtil.dip2px(112f)
        }
    }

    override fun setData(data: List<*>) {
        super.setData(data)
        // Entries that are not DeepSetItem are dropped, and the whole list is rebound.
        mAdapter.setDataList(data.filterIsInstance<DeepSetItem>())
        mAdapter.notifyDataSetChanged()
    }

    override fun showAsDropDown(anchor: View) {
        // Dims the hosting Activity's window to 0.8 alpha, so the popup's context must be an
        // Activity.
        if (mIsAlphaBack) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 0.8f)
        }

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        //anchor底部在屏幕上的y坐标
        val anchorYRange = location[1] + anchor.height

        //获取屏幕高度
        val windowHeight = UIUtil.getWindowScreenHeight(anchor.context)

        //计算底部安全距离
        val safeMarginBottom =
            windowHeight - UIUtil.getNavigationBarHeight(anchor.context as Activity)

        //判断anchor的底部到屏幕底部间距是否能容纳popwind
        val isNotEnoughHeight = (safeMarginBottom - anchorYRange) <= getRealHeight(
            anchor.context
        )

        // The comparison uses <=, so a popup that fits the space exactly is still shown above.
        // Both branches shift x by -itemWidth + shadow + arrowPosition + arrowWidth/2. With 112dp
        // rows, 5dp shadow and a 36dp arrow, that is -71dp plus half the arrow width.
        if (!isNotEnoughHeight) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_RIGHT)
            //anchor本身下面可以展示下来
            super.showAsDropDown(
                anchor,
                (-getItemWidth(anchor.context) + mBubbleLayout.shadowSize + mBubbleLayout.arrowPosition + mBubbleLayout.arrowWidth / 2).toInt(),
                -UIUtil.dip2px(2f)
            )
        } else {
            // Uses absolute screen coordinates. The popup's top is its real height above the
            // anchor's top, lowered by 2dp, so it slightly overlaps the anchor.
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_RIGHT)
            //anchor本身下面放不下，需要在上面显示
            super.showAtLocation(
                anchor, Gravity.NO_GRAVITY,
                location[0] + (-getItemWidth(anchor.context) + mBubbleLayout.shadowSize + mBubbleLayout.arrowPosition + mBubbleLayout.arrowWidth / 2).toInt(),
                location[1] + UIUtil.dip2px(2f) - getRealHeight(
                    anchor.context
                ),
            )
        }
    }


    inner class DeepSetAdapter(context: Context) :
        SimpleRecyclerAdapter<DeepSetPopupWindow.ViewHolder, DeepSetItem>(context) {
        override fun onCreateView(parent: ViewGroup): DeepSetPopupWindow.ViewHolder {
            return ViewHolder(LayoutDeepSetBinding.inflate(LayoutInflater.from(mContext), parent, false))
        }

        override fun onBindView(holder: DeepSetPopupWindow.ViewHolder, position: Int) {
            // A null item leaves the row unbound.
            val item = getItemPosition(position) as DeepSetItem?

            item?.let { deepSetItem ->
                holder.binding.tvItem.isSelected = deepSetItem.isSelected
                holder.binding.tvItem.text = deepSetItem.text
                // The listener reports the position captured at bind time. Toggling changes the
                // shared item object, so a later setData with the same objects keeps the state.
                holder.binding.tvItem.setOnClickListener {
                    deepSetItem.isSelected = deepSetItem.isSelected.not()
                    holder.binding.tvItem.isSelected = deepSetItem.isSelected
                    mCallback?.onItemSelected(position, deepSetItem)
                }
            }
        }
    }

    /**
     * 这个view holder 只做到宽度和high的包装
     *
     */
    inner class ViewHolder(val binding: LayoutDeepSetBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Width is always forced to getItemWidth. Height comes from getItemHeight only when the
         * text view has no layout params yet; otherwise the layout's own height is kept.
         */
        init {
            var params = binding.tvItem.layoutParams
            if (null == params) {
                params = ViewGroup.LayoutParams(
                    getItemWidth(itemView.context),
                    getItemHeight(itemView.context)
                )
            } else {
                params.width = getItemWidth(itemView.context)
            }
            binding.tvItem.layoutParams = params
        }
    }
}
