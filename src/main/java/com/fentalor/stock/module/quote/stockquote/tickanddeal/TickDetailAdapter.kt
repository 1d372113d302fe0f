/*
 * Turns a list of `TickData` into RecyclerView rows showing time, trade type, price, volume,
 * direction icon and exchange. It reads stock, previous close, current price and quote info from
 * the activity-scoped `TickDealViewModel`, so its context must be that `FragmentActivity`. Each
 * row's price is coloured against a reference price chosen by market and time of day. The
 * direction icon and the volume colour follow the tick's direction and the user's line colour
 * setting. The owner assigns `ticks` and `marketStatus`, and assigning them does not by itself
 * refresh the list.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.lorrerel.QuoteTextHelper
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemTickDetailBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.TickData
import format.QuoteFormatter
import format.DealTextFormatter

class TickDetailAdapter(private val context: Context) : RecyclerView.Adapter<TickVH>() {

    /**
     * Volume colour for direction 0.
     */
    private val flatColor: Int

    /**
     * Volume colour for direction 1, taken from the fall colour.
     */
    private val upColor: Int

    /**
     * Volume colour for direction 2, taken from the app price colour.
     */
    private val downColor: Int

    /**
     * Read once at construction, so a later change to the setting is not seen by this adapter
     * instance.
     */
    private var lineColorType = SingleManager.getUserInfo().getLineColorHk()

    /**
     * Indexed directly by adapter position, and its size is the item count.
     */
    var ticks: List<TickData>

    /**
     * Consulted only for US stocks in the 400 to 929 time window.
     */
    var marketStatus: Int? = null

    /**
     * Caches `prevClose` at its first use, so later changes in the view model do not reach the
     * reference price.
     */
    private val pCloseLazy: Lazy<Double>

    /**
     * Caches `nowPrice` at its first use, in the same way as `pCloseLazy`.
     */
    private val baseValueLazy: Lazy<Double>

    private val proportionIcon: Drawable?

    private val buyRedIcon: Drawable?

    private val buyGreenIcon: Drawable?

    private val sellGreenIcon: Drawable?

    private val sellRedIcon: Drawable?

    private val viewModel: TickDealViewModel

    init {
        this.flatColor = ResUtils.getColorFromTop(R.color.flat)
        this.upColor = StockUtils2.getFallColor()
        this.downColor = StockUtils2.getAppPriceColor()
        this.ticks = emptyList()
        // The lambdas run only on first access. By then `viewModel`, which is assigned last in
        // this block, is already set.
        this.pCloseLazy = lazy { viewModel.prevClose }
        this.baseValueLazy = lazy { viewModel.nowPrice }
        this.proportionIcon = ResUtils.getDrawable(context, R.drawable.ic_tick_proportion)
        this.buyRedIcon = ResUtils.getDrawable(context, R.drawable.ic_tick_buy_red)
        this.buyGreenIcon = ResUtils.getDrawable(context, R.drawable.ic_tick_buy_green)
        this.sellGreenIcon = ResUtils.getDrawable(context, R.drawable.ic_tick_sell_green)
        this.sellRedIcon = ResUtils.getDrawable(context, R.drawable.ic_tick_sell_red)
        this.viewModel = ViewModelProvider(context as FragmentActivity).get(
            TickDealViewModel::class.java
        )
    }

    /**
     * Picks the price a tick is compared with. Non-US stocks always use the previous close. US
     * ticks use the previous close from 930 through 1600 inclusive. From 400 to 929 they use the
     * current price only under `isUsStatus31`, and at any other time they use the current price.
     * For example, a value of 1630 falls to `baseValue`.
     */
    private fun getReferencePrice(tickData: TickData): Double {
        // HHmm part of the quote time
        val time: Int = (tickData.getTime() / 100000 % 10000).toInt()
        if (Stock.isUSStock(viewModel.stock.getMarket())) {
            if (time in 930..1600) {
                return pClose
            } else if (time in 400..<930) {
                return if (QuoteTextHelper.isUsStatus31(
                        viewModel.stock.getMarket(),
                        marketStatus
                    )
                ) baseValue else pClose
            }
            return baseValue
        }
        return pClose
    }

    /**
     * Both getters forward to the lazies, so the first row bound fixes the value for the adapter's
     * lifetime.
     */
    private val pClose: Double
        get() = pCloseLazy.value

    private val baseValue: Double
        get() = baseValueLazy.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TickVH {
        YXLog.d("TickDetail", "onCreateViewHolder;viewType=" + viewType)
        return TickVH(
            ItemTickDetailBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }

    /**
     * A line colour setting of 2 pairs buy with green and sell with red, and any other setting
     * reverses the pair. Directions other than 1 and 2 get the proportion icon. The `!!` throws if
     * the chosen drawable failed to load.
     */
    private fun iconForDirection(direct: Int): Drawable {
        if (this.lineColorType == 2) {
            return when (direct) {
                1 -> this.buyGreenIcon
                2 -> this.sellRedIcon
                else -> this.proportionIcon
            }!!
        } else {
            return when (direct) {
                1 -> this.buyRedIcon
                2 -> this.sellGreenIcon
                else -> this.proportionIcon
            }!!
        }
    }

    override fun onBindViewHolder(holder: TickVH, position: Int) {
        YXLog.d("TickDetail", "onBindViewHolder;position=" + position)
        val entity = ticks[position]
        val market = viewModel.stock.getMarket()
        YXLog.d("TickDetail", "pClose=" + viewModel.prevClose)
        // `priceType` is passed to `reBuildNumWithoutZero`, and 3 is used until
        // `quoteInfoLiveData` holds a value.
        val priceBaseQuote = viewModel.quoteInfoLiveData.value
        var priceType = 3
        if (priceBaseQuote != null) priceType = priceBaseQuote.getPrice_base()
        // The price text colour follows the sign of the tick price minus its reference price.
        val textColor: Int = StockUtils2.getPriceTextColor(entity.getPrice() - this.getReferencePrice(entity))
        val binding: ItemTickDetailBinding = holder.binding

        binding.tvTime.setText(DateUtil.formatQuoteTimeToHHmmss(entity.getTime()))

        // `market!!` throws if the stock has no market.
        binding.tvTradeType.setText(
            DealTextFormatter.tradeTypeText(market!!, entity.getTradeType())
        )

        binding.tvPrice.setText(
            Utils.reBuildNumWithoutZero(priceType, entity.getPrice())
        )
        binding.tvPrice.setTextColor(textColor)

        // A zero volume is shown as "--" instead of a formatted zero.
        binding.tvVolume.setText(
            if (entity.getVolume() == 0L) "--" else QuoteFormatter.formatCompactAmount(
                entity.getVolume().toDouble()
            )
        )

        binding.ivDirection.setImageDrawable(this.iconForDirection(entity.getDirect()))
        when (entity.getDirect()) {
            0 -> binding.tvVolume.setTextColor(this.flatColor)
            1 -> binding.tvVolume.setTextColor(this.upColor)
            2 -> binding.tvVolume.setTextColor(this.downColor)
            else -> {}
        }

        binding.tvExchange.setText(QuoteFormatter.getExchangeName(entity.getExchange()))

        // The exchange is shown only for US stocks whose user has both the US nation permission
        // and full US quote access.
        binding.tvExchange.setVisibility(if (!viewModel.stock.isUSStock() ||
            !SingleManager.getUserInfo().hasUsNationPermission() ||
            !SingleManager.getUserInfo().isAllUSQuoteAccess()
        ) View.GONE else View.VISIBLE)
    }

    override fun getItemCount(): Int {
        return ticks.size
    }

    companion object {
        /** The flash of the newest tick: 1 buy, 2 sell, 0 for any other direction. */
        fun tickAnimType(direct: Int): Int = if (direct == 1 || direct == 2) direct else 0

        /**
         * Maps direction 1 to 1.0, direction 2 to -1.0 and any other value to 0.0.
         */
        fun directionSign(direct: Int): Double {
            if (direct != 1) {
                return if (direct != 2) 0.0 else -1.0
            }
            return 1.0
        }
    }
}
