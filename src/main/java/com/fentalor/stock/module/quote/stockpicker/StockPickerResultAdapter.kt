/*
 * Shows stock picker results in a list that scrolls both horizontally and vertically, one row per
 * result plus an optional extra row. getItemCount, getItemViewType and onCreateViewHolder must
 * agree on that extra row. View type 1 is an upgrade prompt at position 20 and type 2 is a "no
 * more" footer at the last position. Any other type is a result row built through
 * createItemViewHolder. Which extra row appears depends on the user's quote permission for the
 * adapter's market and on setShowNoMore.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.StockPickResultListItemBinding
import com.fentalor.stock.module.quote.stockpicker.view.IndexItem
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebouncedDefaults
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import java.util.ArrayList
import java.util.Locale

class StockPickerResultAdapter(
    context: Context,
    datas: ArrayList<QueryResponse.ListBean>,
    val mIndexs: MutableList<ItemsBean>,
    private val market: String
) : HVSRecyclerAdapter<QueryResponse.ListBean>(
    context,
    datas,
    R.layout.stock_pick_result_list_item,
    R.id.scroll_layout


) {

    /**
     * Only used when quote permission is not 1; setShowNoMore does not notify the adapter, so the
     * footer appears after the next refresh.
     */
    private var showNoMore: Boolean = false
    private var itemClickListener: ((Int) -> Unit)? = null
    /**
     * Read in RankItemViewHolder.bind, so a change shows only after rows are rebound.
     */
    var mode = 1//1 正常模式 2 编辑模式

    override fun createItemViewHolder(
        itemView: View,
        i: Int
    ): HVSRecyclerViewHolder {
        return RankItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        var count = datas?.size ?: 0
        // With limited quote permission a full page of 20 gets an extra upgrade row,
        // otherwise an optional "no more" footer row is appended
        if (SingleManager.getUserInfo().getQuotePermission(market) == 1) {
            // With permission 1, 20 results give 21 items and position 20 becomes the upgrade row,
            // while 19 results add nothing.
            if (count == 20) {
                count += 1
            }
        } else {
            if (showNoMore) {
                count++
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        val quotePermission = SingleManager.getUserInfo().getQuotePermission(market)
        if (quotePermission == 1) {
            return when (position) {
                // Position 20 exists only when getItemCount added the upgrade row to exactly 20
                // results.
                20 -> 1
                else -> super.getItemViewType(position)
            }
        } else {
            return if (showNoMore) {
                when (position) {
                    // The last position is the footer that getItemCount appended, so 15 results
                    // with showNoMore give 16 items and position 15 is type 2.
                    itemCount - 1 -> 2
                    else -> super.getItemViewType(position)
                }
            } else {
                super.getItemViewType(position)
            }
        }
    }

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun setShowNoMore(showNoMore: Boolean) {
        this.showNoMore = showNoMore
    }

    override fun getItem(position: Int): QueryResponse.ListBean? {
        // Returns null instead of throwing for positions with no backing data, including an
        // appended upgrade or footer row.
        return datas?.takeIf { position >= 0 && position < it.size }?.get(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HVSRecyclerViewHolder {
        return when (viewType) {
            1 -> BmpViewHolder(
                inflater.inflate(
                    R.layout.item_check_more,
                    parent,
                    false
                )
            )

            // The footer uses a plain holder with no click handling.
            2 -> HVSRecyclerViewHolder(
                inflater.inflate(
                    R.layout.item_no_more,
                    parent,
                    false
                )
            )

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    inner class BmpViewHolder(itemView: View) : HVSRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_more).setOnClickDebouncedDefaults {
                // Tapping the prompt opens a dialog; its positive button opens the quotes
                // marketing page in CommonWebViewActivity, and no listener is set on the negative
                // button.
                YXDialog.newBuilder(context as Activity)
                    .setTitle("")
                    .setMessage(ResourceUtil.getStringFromTop(R.string.stock_pick_bmp_tips))
                    .setPositiveText(ResourceUtil.getStringFromTop(R.string.upgrade_now_1))
                    .setPositiveListener {
                        CommonWebViewActivity.start(
                            context, "",
                            HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")
                        )
                    }
                    .setNegativeText(ResourceUtil.getStringFromTop(R.string.stock_picker_level_cancel))
                    .setMessageGravity(Gravity.START)
                    .build().show()
            }
        }
    }

    inner class RankItemViewHolder(itemView: View) : HVSRecyclerViewHolder(itemView) {
        /**
         * Lazy, so the binding is created on first use in init and bound to the row view already
         * inflated.
         */
        private val binding by lazy {
            StockPickResultListItemBinding.bind(itemView)
        }

        override fun bind(
            position: Int,
            data: Any?
        ) {
            super.bind(position, data)
            val item = data as? QueryResponse.ListBean
            if (item != null) {
                // For display the market is uppercased and joined to the code, so code 00700 with
                // market hk shows as 00700.HK.
                val lowerCase = item.market.uppercase(Locale.getDefault())
                val stockCode = String.format("%s.%s", item.code, lowerCase)
                binding.tvName.text = item.name
                binding.tvCode.text = stockCode
                binding.permissionTag.visibility =
                    if (SingleManager.getUserInfo().getQuotePermission(item.market) == 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                binding.ivCheck.visibility = if (mode == 2) View.VISIBLE else View.GONE

                // The icon follows item.mChecked in both modes; only its visibility depends on
                // mode.
                binding.ivCheck.setImageResource(if (item.mChecked) R.drawable.selected else R.drawable.chose_no)
            } else {
                binding.tvName.text = "--"
                binding.permissionTag.visibility = View.GONE
            }
            // Every IndexItem child gets the item, even when it is null; children of other types
            // are skipped.
            for (i in 0 until binding.indexContainer.childCount) {
                val child = binding.indexContainer.getChildAt(i) as? IndexItem
                child?.setData(item)
            }
        }

        init {
            binding.indexContainer.run {
                // One IndexItem per entry of mIndexs is inflated once per holder, in list order;
                // bind only feeds data to these children, so entries added to mIndexs later do not
                // reach holders that already exist.
                mIndexs.forEach {
                    val child =
                        inflater.inflate(R.layout.stock_pick_index, this, false) as IndexItem
                    child.initIndex(it)
                    addView(child)
                }
            }

            // Reports adapterPosition, which RecyclerView gives as -1 when the holder is no longer
            // bound to a position, and the listener receives it unchecked.
            itemView.setOnClickDebouncedDefaults(needLogin = false) {
                itemClickListener?.invoke(adapterPosition)
            }
        }
    }
}
