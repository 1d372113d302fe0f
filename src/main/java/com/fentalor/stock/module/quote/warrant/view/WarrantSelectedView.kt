/*
 * Shows warrant categories from a WarrantTopResponse. Four child views each get a list with a type
 * code and the CB label, two more get the rise and fall lists, and tcd opens a statement dialog.
 * setCbAdDesc updates the dialog text and the four typed children together.
 */
package com.fentalor.stock.module.quote.warrant.view

import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutWarrantTypesSelectedBinding
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip

class WarrantSelectedView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        binding.hye.getmKeyTv().paint.isFakeBoldText = true
        binding.tcd.setOnClickListener {
            // cbAdDes is read when tcd is tapped, so text set later through setCbAdDesc is what
            // the dialog shows.
            Tip.showCustomDialog(
                context as Activity,
                ResUtils.getStringFromTop(R.string.statement),
                Html.fromHtml(cbAdDes),
                ResUtils.getStringFromTop(R.string.i_know),
                null,
                "",
                null,
                0,
                false,
                Gravity.START,
            )
        }
    }

    /**
     * Holds the default CB tip string until setCbAdDesc replaces it.
     */
    private var cbAdDes: String = ResUtils.getStringFromTop(R.string.warrant_ad_cb_tip)

    private val binding: LayoutWarrantTypesSelectedBinding by lazy {
        LayoutWarrantTypesSelectedBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bindData(
        warrantTopResponse: WarrantTopResponse?,
        cbLabel: String? = null,
        isCbAdActivity: Boolean = false,
    ) {
        // A null or empty response hides the whole view and leaves the children as they were last
        // bound.
        warrantTopResponse?.let {
            if (it.isEmpty()) {
                visibility = GONE
                return
            }
            visibility = VISIBLE
            // The type codes are call 1, put 2, bull 3 and bear 4.
            binding.hfq.bindData(it.call, 1, cbLabel, isCbAdActivity)
            binding.tex.bindData(it.bull, 3, cbLabel, isCbAdActivity)

            binding.pio.bindData(it.put, 2, cbLabel, isCbAdActivity)
            binding.szo.bindData(it.bear, 4, cbLabel, isCbAdActivity)
            // The fall list goes with false and the rise list with true; these two do not get the
            // CB label.
            binding.sio.bindData(
                it.fall,
                false
            )
            binding.zok.bindData(
                it.rise,
                true
            )
            // The == true check hides the button for any result other than true.
            binding.tcd.visibility = if (it.hasCbAd() == true) VISIBLE else GONE
        } ?: run {
            visibility = GONE
        }
    }

    fun setAdTips(tips: String?) {
        // A null value keeps the current text.
        tips?.let { binding.tcd.text = Html.fromHtml(it) }
    }

    fun setCbAdDesc(desc: String?) {
        desc?.let {
            cbAdDes = it
            binding.hfq.cbAdDes = it
            binding.tex.cbAdDes = it
            binding.pio.cbAdDes = it
            binding.szo.cbAdDes = it
        }
    }
}
