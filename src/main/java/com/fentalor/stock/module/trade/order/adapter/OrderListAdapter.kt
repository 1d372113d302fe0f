/*
 * Shows a day's orders in a RecyclerView and mixes order rows with a sortable title row, an empty
 * placeholder, a divider before finished orders and an action row; each item's type picks the
 * layout and the holder. replaceItems rebuilds the display list, and in grouped mode it splits
 * orders into unfinished and finished and sorts only the unfinished part by sortState. Tapping a
 * row toggles a selection kept by orderId, which opens that row's action panel. The quick add and
 * subtract buttons step a price kept in priceCache and send it through a 50 ms debounced stream to
 * the item's priceChangeAction, whose callbacks clear the cache again.
 */
package com.fentalor.stock.module.trade.order.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.TodayOrderItemBinding
import com.fentalor.stock.utils.PriceStepUtil
import com.fentalor.stock.utils.ResUtil
import com.fentalor.stock.utils.setGone
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.api.user.response.MessageResponse
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.PinyinUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.domainmodel.base.SubscribableStream
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream

import com.fentalor.stock.module.trade.hold.model.AccountTypes

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observable

import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit

import placeholder.OrderItem
import placeholder.ActionItem
import placeholder.ReservedToken
import placeholder.StubMarker
import placeholder.Sentinel

import bus.BusEvent

import numberformat.toDisplayString

import feature.FeatureSwitch
import tradetag.setConditionIcon
import tradetag.setNtIcon
import tradetag.setOddLotIcon

class OrderListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Inner class so that bind can read the adapter's priceCache and cancelAllEnabled; one holder
     * is reused across many OrderItems, so every view state it sets is set again on each bind.
     */
    inner class OrderHolder(val binding: TodayOrderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            BaseApplication.get()
            // Set fixed text values that don't depend on data
            binding.tvQuote.text = ResUtil.getString(R.string.quotes)
            binding.tvModify.text = ResUtil.getString(R.string.modify_order)
            binding.tvCancel.text = ResUtil.getString(R.string.order_cancel)
            binding.tvCancelAll.text = ResUtil.getString(R.string.order_cancel_all)
            binding.tvTrade.text = ResUtil.getString(R.string.trade)
            binding.tvDetail.text = ResUtil.getString(R.string.orders_detail)
            binding.tvShare.text = ResUtil.getString(R.string.share)
        }

        /**
         * Each action button is visible only when its action on the item is non-null, and its
         * click calls that action. The selected flag only opens or closes the action panel.
         */
        fun bind(data: OrderItem, selected: Boolean, onItemClick: () -> Unit) {
            val context = BaseApplication.get()
            val market = data.market
            // Only these order types count as limit-type here, and this flag gates the quick price
            // buttons further down.
            val isLimitOrder =
                arrayOf("LMT", "SP", "ELMT").contains(data.orderType)

            binding.layoutActions.visibility = if (selected) View.VISIBLE else View.GONE

            binding.tvTag.text = data.tagText
            binding.tvTag.visibility = if (data.showTag) View.VISIBLE else View.GONE

            binding.tvName.text = data.name
            // A price in priceCache for this order is a stepped value that has not been confirmed
            // yet, so it wins over data.price and survives a rebind after scrolling.
            binding.tvPrice.text = if (priceCache.containsKey(data.orderId)) {
                priceCache[data.orderId]
            } else {
                data.price
            }
            binding.tvDirection.text = data.directionText
            binding.tvQuantity.text = data.quantityText
            binding.tvFilled.text = data.filledText
            binding.tvStatus.text = data.statusText
            binding.tvTradeType.text = data.tradeTypeText

            binding.tvQuote.visibility = if (data.quoteAction != null) View.VISIBLE else View.GONE
            binding.tvQuote.setOnClickListener { data.quoteAction?.invoke() }
            binding.tvModify.visibility = if (data.modifyAction != null) View.VISIBLE else View.GONE
            binding.tvModify.setOnClickListener { data.modifyAction?.invoke() }
            binding.tvCancel.visibility = if (data.cancelAction != null) View.VISIBLE else View.GONE
            binding.tvCancel.setOnClickListener { data.cancelAction?.invoke(false) }
            // Cancel-all needs four things: a cancelAction, the ORDER_CANCEL_ALL feature switch,
            // the adapter flag from setCancelAllEnabled, and a market of hk, us, usoption or one
            // that StockUtils.isHSMarket accepts. Both cancel buttons share cancelAction and
            // differ only in its argument: false for one order, true for all.
            binding.tvCancelAll.visibility = if (data.cancelAction != null) {
                val supported = "hk".equals(market, true) || "us".equals(market, true) ||
                    "usoption".equals(market, true) || StockUtils.isHSMarket(market)
                if (FeatureSwitch.isEnabled(Feature.ORDER_CANCEL_ALL) && isCancelAllEnabled() && supported) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else View.GONE
            binding.tvCancelAll.setOnClickListener {
                data.cancelAction?.invoke(
                    true
                )
            }
            binding.tvTrade.visibility = if (data.tradeAction != null) View.VISIBLE else View.GONE
            binding.tvTrade.setOnClickListener { data.tradeAction?.invoke() }
            binding.tvDetail.visibility = if (data.detailAction != null) View.VISIBLE else View.GONE
            binding.tvDetail.setOnClickListener { data.detailAction?.invoke() }
            binding.tvShare.visibility = if (data.shareAction != null) View.VISIBLE else View.GONE
            binding.tvShare.setOnClickListener { data.shareAction?.invoke() }

            // The right-hand status icon is 10 dp. When there is no icon the drawables are
            // cleared, because a recycled holder would otherwise keep the previous row's icon.
            data.statusIconRes?.let {
                ResUtil.setRightDrawableFromRes(
                    context, binding.tvStatus, it,
                    UIUtil.dip2px(10f), UIUtil.dip2px(10f)
                )
            } ?: run {
                binding.tvStatus.setCompoundDrawables(null, null, null, null)
            }
            binding.tvStatus.setOnClickListener { data.statusClickAction?.invoke() }
            // setOnClickListener always makes a view clickable, so this line sets the flag back to
            // false when the item has no status action.
            binding.tvStatus.isClickable = data.statusClickAction != null

            binding.tvName.setTextColor(ResUtil.getColorFromTop(data.nameColor))
            binding.tvMarket.setTextColor(ResUtil.getColorFromTop(data.marketColor))
            binding.tvPrice.setTextColor(ResUtil.getColorFromTop(data.priceColor))
            binding.tvDirection.setTextColor(ResUtil.getColorFromTop(data.directionColor))
            binding.tvQuantity.setTextColor(ResUtil.getColorFromTop(data.quantityColor))
            binding.tvFilled.setTextColor(ResUtil.getColorFromTop(data.filledColor))
            binding.tvStatus.setTextColor(ResUtil.getColorFromTop(data.nameColor))
            binding.tvTradeType.setTextColor(ResUtil.getColorFromTop(data.tradeTypeColor))

            data.markLabel.let {
                if (data.markDrawable != null) {
                    binding.ivMark.background = data.markDrawable
                    binding.ivMark.visibility = View.VISIBLE
                    binding.ivMarkExtra.visibility = View.GONE
                } else {
                    binding.ivMarkExtra.visibility = View.GONE
                    binding.ivMark.visibility = View.GONE
                }
            }

            // Option and crypto names may wrap to two lines; every other market gets one line.
            binding.tvName.maxLines = if ("usoption".equals(
                    market, true
                ) || StockUtils.isCryptosMarket(market)
            ) {
                2
            } else {
                1
            }

            // Crypto rows show the market in its server form as an outlined badge tinted with the
            // third text color, and the badge is visible only when FeatureSwitch.isEnabled returns
            // true for the OSL and HashKey account features.
            if (StockUtils.isCryptosMarket(market)) {
                binding.tvMarket.text = StockUtils.convertMarketToServer(market)
                binding.tvMarket.visibility =
                    if (FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                binding.tvMarket.background =
                    ResUtil.getDrawable(R.drawable.shape_stroke_1px_radius_2dp)
                binding.tvMarket.backgroundTintList =
                    ColorStateList.valueOf(ResUtil.getColorFromTop(R.color.textColorThird))
                binding.tvMarket.setPadding(
                    UIUtil.dip2px(2f),
                    UIUtil.dip2px(1f),
                    UIUtil.dip2px(2f),
                    UIUtil.dip2px(1f)
                )
            } else {
                // Other markets show code and market joined by a dot with the market upper-cased,
                // for example code 00700 with market hk gives "00700.HK"; setGone receives true
                // for usoption.
                binding.tvMarket.text =
                    String.format("%s.%s", data.code, data.market.uppercase(Locale.ROOT))
                binding.tvMarket.setGone("usoption".equals(market, true))
            }

            // both quick price buttons only for limit-type orders outside crypto markets
            binding.ivQuickAdd.visibility =
                if (isLimitOrder && !StockUtils.isCryptosMarket(market) && data.priceChangeAction != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.ivQuickSub.visibility =
                if (isLimitOrder && !StockUtils.isCryptosMarket(market) && data.priceChangeAction != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.ivSide.background = data.sideIconRes?.let {
                ResUtil.getDrawable(it)
            }
            // INVISIBLE rather than GONE, so the side icon's space stays in the layout even when
            // there is no icon.
            binding.ivSide.visibility = if (data.sideIconRes != null) View.VISIBLE else View.INVISIBLE
            binding.ivNotice.visibility = if (data.showNotice) View.VISIBLE else View.GONE
            binding.ivAlert.visibility = if (data.showAlert) View.VISIBLE else View.GONE

            // The row click runs itemAction when it is set; the elvis falls through to
            // onItemClick, which toggles the selection, when the call yields null, and that
            // includes itemAction being null.
            itemView.setOnClickListener { data.itemAction?.invoke() ?: onItemClick() }

            // Each of the seven action labels gets a 20 dp icon, and these are rebuilt on every
            // bind.
            ResUtil.getSizedDrawable(
                context,
                binding.tvQuote,
                R.drawable.quote,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvModify,
                R.drawable.order_edit,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvCancel,
                R.drawable.revoke,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvCancelAll,
                R.drawable.revoke_all,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvTrade,
                R.drawable.transaction,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvDetail,
                R.drawable.icon_order_detail,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )

            ResUtil.getSizedDrawable(
                context,
                binding.tvShare,
                R.drawable.ic_share_hold,
                UIUtil.dip2px(20f),
                UIUtil.dip2px(20f)
            )


            // Only one trade-type icon is shown, checked in this order: condition order, then odd
            // lot (orderType ODD), then the NT session. A condition order that is also an odd lot
            // shows only the condition icon.
            if (data.isConditionOrder) {
                binding.tvTradeType.setConditionIcon()
            } else if (data.orderType == "ODD") {
                binding.tvTradeType.setOddLotIcon()
            } else if (data.tradeSession == "NT") {
                binding.tvTradeType.setNtIcon()
            } else {
                binding.tvTradeType.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * The display list itself: OrderItems mixed with marker objects (ReservedToken, Sentinel,
     * StubMarker, ActionItem) that getItemViewType maps to layouts.
     */
    private val items = mutableListOf<Any>()

    private var grouped: Boolean = false
    private var showTitle: Boolean = false
    /**
     * 0 means unsorted, 1 ascending and -1 descending; toggleSort cycles through 0, 1, -1 and back
     * to 0.
     */
    private var sortState: Int = 0

    private var dividerCallback: ((FinalStateDividerHolder) -> Unit)? = null

    private var emptyCallback: ((EmptyHolder) -> Unit)? = null
    private var bindCallback: ((OrderHolder) -> Unit)? = null
    private var selectionCallback: ((Int) -> Unit)? = null
    /**
     * An empty string means nothing is selected. Because the selection is keyed by orderId and not
     * by position, it survives a list rebuild unless reset is passed.
     */
    private var selectedOrderId: String = ""
    /**
     * Maps orderId to a stepped price string that is still pending. The two callbacks given to
     * priceChangeAction clear it.
     */
    private var priceCache = mutableMapOf<String, String>()
    private var cancelAllEnabled: Boolean = true
    /**
     * Assigned inside Observable.create in init, when the subscription is made; step pushes
     * (order, new price) pairs into it.
     */
    private var emitter: Emitter<Pair<OrderItem, String>>? = null

    fun getItems(): MutableList<Any> = items

    fun getSourceItems(): List<Any> = sourceItems

    /**
     * The last raw list seen in grouped mode. toggleSort rebuilds from it, and it is assigned only
     * when grouped is true.
     */
    private var sourceItems: MutableList<Any> = ArrayList()

    override fun getItemCount(): Int = items.size


    /**
     * The view type is the layout resource id itself, so onCreateViewHolder can inflate it
     * directly. An out-of-range position falls back to super's type, which lands in the
     * OrderHolder branch.
     */
    override fun getItemViewType(position: Int): Int = items.getOrNull(position)?.let {
        when (it) {
            is StubMarker -> R.layout.today_final_title
            is Sentinel -> R.layout.today_order_nofinal_empty_item
            is ActionItem -> R.layout.layout_account_more
            is ReservedToken -> R.layout.item_today_order_title_layout
            else -> R.layout.today_order_item
        }
    } ?: super.getItemViewType(position)

    /**
     * For an order row, bindOrder wires the quick price buttons first, then bindCallback runs,
     * then holder.bind, so bind overrides anything the callback set on the same views. The
     * position captured for selectItem is the one at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        when (holder) {
            is MoreOrderHolder -> holder.bind(item as ActionItem)
            is OrderHolder -> (item as OrderItem).let {
                bindOrder(holder, it)
                bindCallback?.invoke(holder)
                holder.bind(it, selectedOrderId == it.orderId) {
                    selectItem(position)
                }
            }

            is TitleHolder -> {
                val icon = holder.sortIcon
                // The title row's icon is redrawn from sortState on every bind, so it matches
                // whatever toggleSort last chose.
                val sortRes = when (sortState) {
                    1 -> R.drawable.ic_sort_asc
                    -1 -> R.drawable.ic_sort_desc
                    else -> R.drawable.ic_sort_none
                }
                icon.setImageResource(sortRes)
                holder.sortButton.setOnClickListener { toggleSort(holder) }
            }

            is EmptyHolder -> emptyCallback?.invoke(holder)
            is FinalStateDividerHolder -> dividerCallback?.invoke(holder)
        }
    }

    /**
     * Every type except the order row is inflated from its own layout id; anything else becomes an
     * OrderHolder through view binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            R.layout.layout_account_more -> MoreOrderHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )

            R.layout.item_today_order_title_layout -> TitleHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )

            R.layout.today_order_nofinal_empty_item -> EmptyHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )

            R.layout.today_final_title -> FinalStateDividerHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )

            else -> OrderHolder(
                TodayOrderItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

    fun setGrouped(value: Boolean) {
        grouped = value
    }

    fun setShowTitle(value: Boolean) {
        showTitle = value
    }

    fun setCancelAllEnabled(value: Boolean) {
        cancelAllEnabled = value
    }

    fun isCancelAllEnabled() = cancelAllEnabled

    fun setDividerCallback(callback: ((FinalStateDividerHolder) -> Unit)?) {
        dividerCallback = callback
    }

    fun setEmptyCallback(callback: ((EmptyHolder) -> Unit)?) {
        emptyCallback = callback
    }

    fun setBindCallback(callback: ((OrderHolder) -> Unit)?) {
        bindCallback = callback
    }

    fun setSelectionCallback(callback: ((Int) -> Unit)?) {
        selectionCallback = callback
    }

    /**
     * Refreshes the whole list, because the position of the previously selected row is not looked
     * up here.
     */
    fun clearSelection() {
        selectedOrderId = ""
        notifyDataSetChanged()
    }

    fun setItems(list: List<Any>?) {
        updateItems(list, false)
    }

    fun updateItems(list: List<Any>?, reset: Boolean) {
        replaceItems(list, reset, null)
    }

    /**
     * For example, with showTitle and grouped on and a list holding unfinished A and B and
     * finished C, items becomes title, A, B (sorted), divider, C; with no unfinished orders it
     * becomes title, Sentinel, divider, C. In grouped mode entries that are not OrderItems are
     * dropped. The callback receives the live items list before the notify, so it may change it.
     */
    fun replaceItems(list: List<Any>?, reset: Boolean, callback: ((MutableList<Any>) -> Unit)?) {
        if (reset) selectedOrderId = ""
        items.clear()
        if (showTitle) items.add(ReservedToken())
        if (grouped) {
            sourceItems = list?.toMutableList() ?: ArrayList()
            // A null list gives two empty groups, so the display list is just the Sentinel, plus
            // the title row if it is shown.
            val orders = list?.filterIsInstance(OrderItem::class.java)
            val unfinished = orders?.filter { it.isUnfinished }?.toMutableList() ?: ArrayList()
            val finished = orders?.filter { !it.isUnfinished } ?: ArrayList()
            items.addAll(buildDisplayList(unfinished, finished))
        } else {
            list?.let { items.addAll(it) }
        }
        callback?.invoke(items)
        notifyDataSetChanged()
    }

    private fun bindOrder(holder: OrderHolder, data: OrderItem) {
        val orderId = data.orderId

        val code = data.code
        val market = data.market

        // True when a different order has a pending stepped price (the cache is not empty but has
        // no entry for this one). Taps are then ignored, so only one order can be stepped at a
        // time.
        fun checkCache() = priceCache.isNotEmpty() && priceCache[orderId] == null

        // moves the cached price one tick up or down and queues the change
        fun step(increase: Boolean, stock: Stock = Stock.newStock(market, code)) {
            // The tick size comes from data.price, while the addition is applied to the cached
            // value. An increase adds the last value from getPriceSteps and a decrease subtracts
            // the first.
            val price = data.price.toDouble()
            val delta = if (increase) {
                PriceStepUtil.getPriceSteps(price, stock.stc, market, stock).last()
            } else {
                -PriceStepUtil.getPriceSteps(price, stock.stc, market, stock).first()
            }
            if (!priceCache.containsKey(orderId)) {
                priceCache[orderId] = data.price
            }
            val current = priceCache[orderId]!!
            // With a tick of 0.01 and a cached "10.00", one tap gives a display of 10.01 and a
            // second tap 10.02, and each result is stored back before it is emitted.
            val newPrice = (BigDecimal(current) + BigDecimal(delta)).toDouble().toDisplayString()
            priceCache[orderId] = newPrice
            holder.binding.tvPrice.text = newPrice
            // Rapid taps emit one event each, but the debounce in init passes on only the last one
            // within 50 ms.
            emitter?.onNext(data to newPrice)
        }

        fun clickAction(increase: Boolean) {
            if (checkCache()) return

            // HK stocks need their quote info (for stc) before the step size can be taken, so a
            // stock without info waits on subscribeQuote.
            val stock = Stock.newStock(market, code)
            when {
                stock.isHKStock -> {
                    if (stock.info != null) step(increase)
                    else {
                        // quote info is loaded first, then the step is applied with its stock's stc
                        subscribeQuote(stock) { step(increase, it) }
                    }
                }

                else -> step(increase)
            }
        }

        // The listeners are replaced on every bind so that they capture the current item and
        // holder.
        holder.binding.run {

            ivQuickAdd.setOnClickListener { clickAction(true) }

            ivQuickSub.setOnClickListener { clickAction(false) }
        }
    }

    /**
     * Builds a realtime stream for this single stock, using the user's quote permission for its
     * market, and watches it until the first data-source update that carries infos arrives.
     */
    private fun subscribeQuote(stock: Stock, onReady: (Stock) -> Unit) {
        val quotePermission =
            SingleManager.getUserInfo().getQuotePermission(stock.market)
        val stream: SubscribableStream = QuoteManager.buildRealtimeStream(
            mutableListOf(StockID(stock)), 1, quotePermission
        )
        // onReady runs on the main thread once, for the first successful data-source update that
        // carries infos (later answers for the same stock, asked by anyone, would step it again).
        // Errors are only printed, so a failed load never applies the step.
        stream.setSubscribeEnable(false)
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(stream)
            .filter { s: RealtimeStream ->
                s.isSuccessed() && s.isDataSource()
            }
            .filter { s: RealtimeStream -> s.infos != null }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s: RealtimeStream ->
                onReady(s.singleInfo.stock)
            }, { e: Throwable -> e.printStackTrace() })
    }

    /**
     * The previous row is looked up before selectedOrderId changes. For example, with row 3
     * selected, tapping row 5 refreshes rows 3 and 5; tapping row 5 again clears the selection and
     * refreshes only row 5; with nothing selected, tapping row 2 refreshes only row 2.
     */
    private fun selectItem(position: Int) {
        val previousPosition = if (selectedOrderId.isNotEmpty()) {
            items.indexOfFirst { it is OrderItem && it.orderId == selectedOrderId }
        } else {
            -1
        }
        // A row that is not an order yields an empty id, so the selection ends up empty.
        val orderId = (items[position] as? OrderItem)?.orderId.orEmpty()
        selectedOrderId = if (selectedOrderId == orderId) "" else orderId
        if (selectedOrderId.isNotEmpty() && previousPosition >= 0) {
            notifyItemChanged(previousPosition)
            notifyItemChanged(position)
        } else {
            notifyItemChanged(position)
        }
        selectionCallback?.invoke(position)
    }

    /**
     * Any sort other than 0 casts every entry to OrderItem, so the list must hold only orders;
     * sort 0 returns the list as it is.
     */
    fun sortItems(list: List<Any>, sort: Int): List<Any> = when (sort) {
        1 -> list.sortedWith { a, b ->
            compareTitles(a as OrderItem, b as OrderItem, false)
        }

        -1 -> list.sortedWith { a, b ->
            compareTitles(a as OrderItem, b as OrderItem, true)
        }

        else -> list
    }

    // items without a name always go last, whatever the direction
    private fun compareTitles(a: OrderItem, b: OrderItem, descending: Boolean): Int {
        val nameA = a.name
        val nameB = b.name

        if (nameA.isNullOrEmpty() && nameB.isNullOrEmpty()) {
            return 0
        }

        if (nameA.isNullOrEmpty()) {
            return 1
        }
        if (nameB.isNullOrEmpty()) {
            return -1
        }

        // Only the pinyin head of the first character is compared, so names that share a first
        // letter compare equal, and sortedWith, being stable, keeps their input order.
        return if (descending) {
            pinyinHeadOf(nameB).compareTo(pinyinHeadOf(nameA))
        } else {
            pinyinHeadOf(nameA).compareTo(pinyinHeadOf(nameB))
        }
    }


    private fun pinyinHeadOf(s: String): String {
        if (s.isEmpty()) {
            return s
        }
        // Only the first character is passed in, so the key is one head letter, or whatever
        // PinyinUtils returns for that character.
        return PinyinUtils.getPinYinHeadChar(s.substring(0, 1))
    }


    /**
     * The icon is set here straight away, without waiting for a rebind.
     */
    private fun toggleSort(holder: TitleHolder) {
        sortState = when (sortState) {
            0 -> {
                holder.sortIcon.setImageResource(R.drawable.ic_sort_asc)
                1
            }

            1 -> {
                holder.sortIcon.setImageResource(R.drawable.ic_sort_desc)
                -1
            }

            else -> {
                holder.sortIcon.setImageResource(R.drawable.ic_sort_none)
                0
            }
        }
        // Fewer than two display rows, the title row included, means there is nothing to reorder.
        if (getItems().size < 2) return
        // Rebuilds from the orders in sourceItems with reset true, which also clears the
        // selection.
        updateItems(sourceItems.filterIsInstance(OrderItem::class.java), true)
    }

    /**
     * The Sentinel appears only when there are no unfinished orders, the divider only when
     * finished orders exist, and finished orders keep their input order.
     */
    private fun buildDisplayList(unfinished: List<Any>, finished: List<Any>): MutableList<Any> {
        val display = mutableListOf<Any>()
        if (unfinished.isEmpty()) display.add(Sentinel())
        display.addAll(sortItems(unfinished, sortState))
        if (finished.isNotEmpty()) display.add(StubMarker())
        display.addAll(finished)
        return display
    }

    init {
        // create's lambda runs at subscribe time, which happens right here in init, so emitter is
        // set as soon as the adapter exists. debounce passes an event only after 50 ms without
        // another, across all orders.
        Observable.create<Pair<OrderItem, String>> {
            emitter = it
        }.debounce(50, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { evt ->
                val orderItem = evt.first
                val price = evt.second
                // priceChangeAction receives the order, the new price and two callbacks: the first
                // clears the cache, refreshes every row and posts an AssetChange event; the second
                // reports success.
                orderItem.priceChangeAction?.invoke(orderItem, price, {
                    priceCache.clear()
                    notifyDataSetChanged()
                    SingleManager.getRxBus().post(BusEvent(MessageResponse.AssetChange()))
                }, { success ->
                    if (success) {
                        // On success the item keeps the new price, so the next step starts from
                        // it, and the matching order in every account's today orders gets its
                        // entrustPrice, which is null if the string does not parse.
                        orderItem.price = price
                        val bean = AccountTypes.getValues()
                            .flatMap { it.holdAssetItem?.todayOrders ?: arrayListOf() }
                            .firstOrNull { it.orderId == orderItem.orderId }
                        bean?.entrustPrice = price.toDoubleOrNull()
                    } else {
                        SingleManager.getRxBus().post(BusEvent(MessageResponse.AssetChange()))
                    }
                    // Cleared on success and failure alike, which lets checkCache accept taps on
                    // any order again.
                    priceCache.clear()
                })
            }
    }
}
