/*
 * Shows order book depth rows, each with a bid side and an ask side, in a fixed-item adapter.
 * Setters store shared display state (prices, text size, highlight, detail mode, total amount)
 * and, when a value changes, send a bit-flag payload so onBindViewHolder refreshes only the
 * affected views; a payload matching no flag rebinds the whole row. The row count comes from
 * setItemCount, not from the data list. Row height and the enabled state are read only in the
 * holder's init, so new values reach only holders created later. Price and size clicks vibrate and
 * forward to DeepListener.
 */
package alrevan

import android.content.Context
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.lorrerel.DeepBook
import app.lorrerel.DeepHelper
import app.lorrerel.DeepItem
import com.fentalor.stock.databinding.ItemDeepBinding
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.views.fixItemLayout.BaseFixAdapter
import com.fentalor.stock.views.fixItemLayout.BaseFixHolder
import format.QuoteFormatter

class DeepAdapter(context: Context): BaseFixAdapter<DeepBook, DeepAdapter.DeepViewHolder>(context) {
    /**
     * Applied in DeepViewHolder init only; setRowHeight does not notify, so existing holders keep
     * their old height.
     */
    private var rowHeight = DensityUtils.dp2px(20f)
    private var basePrice = 0.0
    private var limitPrice = 0.0
    private var textSize = 0.0
    private var highlight = true//是否需要高亮
    /**
     * When false, applyWeights gets a null item, so the debit view fills the row and the credit
     * view gets weight 0.
     */
    private var detailVisible = true//控制盘口的详情数据展示
    /**
     * Denominator for the bar ratio in applyWeights; setTotalAmount does not notify, so a new
     * value shows on the next full bind or PAYLOAD_WEIGHT refresh.
     */
    private var totalAmount = 0.0
    private var listener: DeepListener? = null
    private var enabled = false
    /**
     * Returned by getItemCount and set independently of mDataList, so rows past the list's end are
     * bound with whatever getItem returns for them.
     */
    private var itemCount = 0

    companion object {
        // 通用flag掩码
        const val PAYLOAD_VISIBILITY = 1
        const val PAYLOAD_WEIGHT = 1 shl 1
        const val PAYLOAD_BACKGROUND = 1 shl 2
        const val PAYLOAD_TEXT = 1 shl 3
    }

    //判断 Payload 是否包含对应标志
    private fun hasVisibilityFlag(payload: Any?): Boolean {
        // A null or non-Int payload fails every flag check, which makes onBindViewHolder fall
        // through to a full bind.
        return payload is Int && (payload and PAYLOAD_VISIBILITY) == PAYLOAD_VISIBILITY
    }

    private fun hasBackgroundFlag(payload: Any?): Boolean {
        return payload is Int && (payload and PAYLOAD_BACKGROUND) == PAYLOAD_BACKGROUND
    }

    private fun hasTextFlag(payload: Any?): Boolean {
        return payload is Int && (payload and PAYLOAD_TEXT) == PAYLOAD_TEXT
    }
    private fun hasWeightFlag(payload: Any?): Boolean {
        return payload is Int && (payload and PAYLOAD_WEIGHT) == PAYLOAD_WEIGHT
    }

    /**
     * 应用权重到两个指定的 View 上，size为0时，debit占满，credit隐藏；debit为0时，debit隐藏，credit占满
     *
     * @param debitView 左侧（多）的 View
     * @param creditView 右侧（空）的 View
     * @param totalAmount 总的数值，用于计算比例
     * @param item 控制权重比例的数值项 {@link DeepItem}
     */
    private fun applyWeights(
        debitView: View?, creditView: View?, item: DeepItem?, totalAmount: Double
    ) {
        // The safe cast means views without ConstraintLayout params get no weight change.
        val debitParams = debitView?.layoutParams as? ConstraintLayout.LayoutParams
        val creditParams = creditView?.layoutParams as? ConstraintLayout.LayoutParams

        // Default split: debit weight 1, credit 0, so debit fills the row; it is kept when item is
        // null, size is null or not positive, or totalAmount is not positive.
        debitParams?.horizontalWeight = 1f
        creditParams?.horizontalWeight = 0f

        item?.let {
            val size = it.size ?: 0.0
            if (size > 0 && totalAmount > 0) {
                // Debit gets total/size - 1 against credit's 1, so credit takes size/total of the
                // width; e.g. total 100, size 25 gives debit 3, credit 1, a quarter for credit,
                // and size 100 gives debit 0, credit full.
                val total = totalAmount / size - 1
                debitParams?.horizontalWeight = total.toFloat()
                creditParams?.horizontalWeight = 1f
            }
        }

        // Reassigning the params is what makes the changed weights take effect in layout.
        debitView?.layoutParams = debitParams
        creditView?.layoutParams = creditParams
    }

    /**
     * 设置详细模式
     */
    fun setDetailVisible(value: Boolean) {
        if (value != detailVisible) {
            detailVisible = value
            // Only the bar weights depend on detail mode, so only PAYLOAD_WEIGHT is sent.
            notifyFlagChanged(PAYLOAD_WEIGHT)
        }
    }

    /**
     * 设置价格
     *
     * @param basePrice 基准价
     * @param limitPrice 涨停价
     * @param shouldNotify 是否需要刷新界面
     */
    fun setPrices(basePrice: Double, limitPrice: Double,shouldNotify: Boolean) {
        // Either price changing triggers a refresh of the new-level markers only; with
        // shouldNotify false the new prices are used at the next bind.
        var hasChanged = false
        if (this.basePrice != basePrice) {
            this.basePrice = basePrice
            hasChanged = true
        }
        if (this.limitPrice != limitPrice) {
            this.limitPrice = limitPrice
            hasChanged = true
        }
        if (hasChanged && shouldNotify){
            notifyFlagChanged(PAYLOAD_VISIBILITY)
        }
    }

    fun setTextSize(size: Double,shouldNotify: Boolean) {
        // textSize is passed to DeepHelper's price offset methods, whose result sets the price
        // text colors, hence PAYLOAD_TEXT.
        if (textSize != size){
            textSize = size
            if (shouldNotify){
                notifyFlagChanged(PAYLOAD_TEXT)
            }
        }
    }

    fun setHighlight(highlight: Boolean) {
        // The parameter shadows the field, so the field is reached through this; only the bar
        // backgrounds depend on it.
        if (this@DeepAdapter.highlight != highlight) {
            this.highlight = highlight
            notifyFlagChanged(PAYLOAD_BACKGROUND)
        }
    }

    /**
     * 设置是否可以点击
     */
    fun setEnabled(newEnabled: Boolean){
        // No notify: isEnabled is set on the clickable views only in holder init, so existing rows
        // keep their previous state.
        enabled = newEnabled
    }

    fun setItemCount(newCount: Int){
        if (itemCount != newCount) {
            itemCount = newCount
            // A count change cannot be expressed as a payload, so all rows are refreshed.
            notifyDataChanged()
        }
    }
    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * 设置用于计算权重比例的总数值
     */
    fun setTotalAmount(amount: Double){
        totalAmount = amount
    }

    override fun onCreateViewHolder(parent: ViewGroup): DeepViewHolder {
        // Inflated against parent for its layout params but not attached to it.
        val binding = ItemDeepBinding.inflate(LayoutInflater.from(context), parent, false)
        return DeepViewHolder(binding)
    }

    fun setRowHeight(height: Int){
        rowHeight = height
    }

    fun setListener(newListener: DeepListener?){
        listener = newListener
    }

    inner class DeepViewHolder internal constructor(val binding: ItemDeepBinding) :
        BaseFixHolder(binding.root) {

        /**
         * Runs once per holder, so the row height and enabled state are those of the adapter at
         * creation time.
         */
        init {
            // 设置固定行高
            val params = binding.root.layoutParams
            // Reassigns params only when the height differs, avoiding a needless layout request.
            if (params.height != rowHeight){
                params.height = rowHeight
                binding.root.layoutParams = params
            }
            //区分盘口委托点击开关，点击状态
            binding.uae.isEnabled = enabled
            binding.tex.isEnabled = enabled
            binding.hfq.isEnabled = enabled
            binding.pio.isEnabled = enabled
            binding.sio.isEnabled = enabled
            binding.zok.isEnabled = enabled
        }

    /**
     * Full bind: rewires all six click listeners each time so they capture this row's item and
     * position, then sets bid and ask texts, colors, markers, weights and bars.
     */
    fun bind(position: Int, item: DeepBook?) {
        binding.uae.setOnClickListener {
            // The guard checks the captured item, while the callback reads the current item at
            // position through getItem.
            if (item?.bid == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            listener?.onItemClick(getItem(position)?.bid)
        }
        binding.tex.setOnClickListener {
            if (item?.bid == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            // Passes the bid price text currently shown in tex.
            listener?.onTextLongClick(binding.tex.text)
        }
        binding.hfq.setOnClickListener {
            if (item?.bid == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            // After the guard, item.bid is smart-cast to non-null, so its size can be formatted.
            listener?.onTextClick(DeepHelper.formatNumber(item.bid.size))
        }

        binding.pio.setOnClickListener {
            if (item?.ask == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            listener?.onItemClick(getItem(position)?.ask)
        }
        binding.sio.setOnClickListener {
            if (item?.ask == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            listener?.onTextLongClick(binding.sio.text)
        }
        binding.zok.setOnClickListener {
            if (item?.ask == null) return@setOnClickListener
            //震动反馈用户操作
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(50)
            listener?.onTextClick(DeepHelper.formatNumber(item.ask.size))
        }
        // Bid
        QuoteFormatter.setTextIfChanged(binding.szo, DeepHelper.getBidExchangeLabel(item))
        QuoteFormatter.setTextIfChanged(binding.tex, DeepHelper.getBidPriceText(item))
        QuoteFormatter.setTextColorIfChanged(
            binding.tex, DeepHelper.getBidPriceOffset(item, textSize)
        )
        QuoteFormatter.setTextIfChanged(binding.hfq, DeepHelper.getBidSizeText(item))
        // The bid marker depends on basePrice, the row position and the whole data list; the ask
        // marker below uses limitPrice instead.
        binding.dwh.visibility = if (DeepHelper.isBidPriceNewLevel(
                item,
                basePrice,
                position,
                mDataList
            )
        ) View.VISIBLE else View.GONE
        applyWeights(
            binding.dwf,
            binding.dsn,
            if (detailVisible&&item!=null) item.bid else null,
            totalAmount
        )
        binding.mac.setBackgroundColor(
            DeepHelper.getBidBarColor(item, highlight)
        )
        // Ask
        QuoteFormatter.setTextIfChanged(binding.hye, DeepHelper.getAskExchangeLabel(item))
        QuoteFormatter.setTextIfChanged(binding.sio, DeepHelper.getAskPriceText(item))
        QuoteFormatter.setTextColorIfChanged(
            binding.sio, DeepHelper.getAskPriceOffset(item, textSize)
        )
        QuoteFormatter.setTextIfChanged(binding.zok, DeepHelper.getAskSizeText(item))
        binding.drs.visibility =
            if (DeepHelper.isAskPriceNewLevel(
                    item,
                    limitPrice,
                    position,
                    mDataList
                )
            ) View.VISIBLE else View.GONE
        applyWeights(
            binding.mb,
            binding.zen,
            if (detailVisible && item != null) item.ask else null,
            totalAmount
        )
        binding.shm.setBackgroundColor(
            DeepHelper.getAskBarColor(item, highlight)
        )
    }

    }

    /**
     * Flags are tested independently, so a combined payload refreshes several parts; handled stays
     * false for a null payload or one with no known bit, and the row is then fully bound.
     */
    override fun onBindViewHolder(holder: DeepViewHolder?, position: Int, payload: Any?) {
        var handled = false
        if (hasVisibilityFlag(payload)) {
            holder?.binding?.dwh?.apply {
                visibility = if (DeepHelper.isBidPriceNewLevel(
                        getItem(position),
                        basePrice,
                        position, mDataList
                    )
                ) View.VISIBLE else View.GONE
            }
            holder?.binding?.drs?.apply {
                visibility = if (DeepHelper.isAskPriceNewLevel(
                        getItem(position), limitPrice,
                        position, mDataList
                    )
                ) View.VISIBLE else View.GONE
            }
            handled = true
        }
        if (hasWeightFlag(payload)){
            // Here detailVisible alone selects null, and a null item is absorbed by the safe call,
            // matching the default split.
            applyWeights(holder?.binding?.dwf,holder?.binding?.dsn,if (detailVisible)
                getItem(position)?.bid else null,totalAmount)
            applyWeights(holder?.binding?.mb,holder?.binding?.zen,if (detailVisible)
                getItem(position)?.ask else null,totalAmount)
            handled = true
        }
        if (hasBackgroundFlag(payload)){
            holder?.binding?.mac?.setBackgroundColor(
                DeepHelper.getBidBarColor(getItem(position), highlight)
            )
            holder?.binding?.shm?.setBackgroundColor(
                DeepHelper.getAskBarColor(getItem(position), highlight)
            )
            handled = true
        }
        if (hasTextFlag(payload)){
            //偏差额度不同，字体的颜色需不同
            holder?.binding?.tex?.apply {
                QuoteFormatter.setTextColorIfChanged(
                    this, DeepHelper.getBidPriceOffset(getItem(position), this@DeepAdapter.textSize)
                )
            }
            holder?.binding?.sio?.apply {
                QuoteFormatter.setTextColorIfChanged(
                    this, DeepHelper.getAskPriceOffset(getItem(position), this@DeepAdapter.textSize)
                )
            }
            handled = true
        }
        // 未命中任何局部刷新标志时整项重新绑定
        if (!handled) holder?.bind(position, getItem(position))
    }
    /**
     * Callbacks fired by the row click listeners, each after a 50 ms vibration and only when the
     * tapped side exists.
     */
    interface DeepListener{

        /**
         * 点击档位项时回调
         */
        fun onItemClick(item: DeepItem?)

        /**
         * 点击数量时回调
         */
        fun onTextClick(text: CharSequence?)

        /**
         * Receives the displayed price text from tex or sio when either is clicked.
         */
        fun onTextLongClick(text: CharSequence?)
    }

}
