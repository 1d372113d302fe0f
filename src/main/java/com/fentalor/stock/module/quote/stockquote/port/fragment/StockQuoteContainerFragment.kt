/*
 * Hosts one quote page in R.id.container and picks the traditional or the standard page from a
 * feature flag, the user's style preference and the kind of stock. onCreate takes the view model
 * from the parent fragment, and the child page is built once the base view is set up. Each quote
 * style change event rebuilds the child page in place, so the choice is made again every time.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.lorrerel.QuoteTextHelper
import event.QuoteStyleChangeEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockQuoteContainerBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.model.Stock
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * 根据行情样式设置，承载标准行情页面或传统行情页面
 */
class StockQuoteContainerFragment :
    BaseBindFragment<FragmentStockQuoteContainerBinding>(), QuoteContainer {

    private lateinit var viewModel: StockDetailViewModel
    private var quoteFragment: BaseQuoteFragment<*>? = null

    companion object {
        private const val KEY_GREY_TYPE = "key_grey_type"

        fun newInstance(greyType: Int? = null, constituentType: Int? = 0): StockQuoteContainerFragment {
            return StockQuoteContainerFragment().apply {
                val data = Bundle().apply {
                    // Absent values fall back to grey type 1 and constituent type 0.
                    putInt(KEY_GREY_TYPE, greyType ?: 1)
                    putInt(BaseQuoteFragment.constituentType, constituentType ?: 0)
                }
                this.arguments = data
            }
        }

        /**
         * 支持经典行情且用户选择了传统样式时，满足条件的港股使用传统行情页面，否则使用标准行情页面
         */
        fun createQuoteFragment(stock: Stock, greyType: Int?, constituentType: Int): BaseQuoteFragment<*> {
            // The preference defaults to true except for the two listed organization app types,
            // where it defaults to false. Without the feature the result is always false.
            val useTraditionalQuote = if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CLASSICS_QUOTE)) {
                SharedPrefsUtils.getTools()
                    .getBoolean("key_user_quote_type", !arrayOf(
                        Organization.FUCHANG.getAppType(),
                        Organization.FUCHANG_HS.getAppType()
                    ).contains(Global.getAppType()))
            } else {
                false
            }
            if (useTraditionalQuote
                && stock.isHKStock()
                && !QuoteTextHelper.isIndexSpecial(stock)
                && !stock.isPlate
                && !stock.isGrey_flag
            ) {
                // The traditional page is created without the grey type or constituent type; only
                // the standard page receives them.
                return StockTraditionalQuoteFragment.create()
            }
            return StockQuoteFragment.newInstance(greyType, constituentType)
        }
    }


    private fun initViewModel() {
        // Shares the view model with the parent's scope. This needs a parent fragment and must run
        // before super.onCreate.
        viewModel = ViewModelProvider(parentFragment!!)[StockDetailViewModel::class.java]
    }

    override fun initBaseView(v: View) {
        super.initBaseView(v)
        replaceQuoteFragment()
    }

    private fun replaceQuoteFragment() {
        val type: Int = arguments?.getInt(BaseQuoteFragment.constituentType) ?: 0
        var quoteType = type
        // Index stocks force TYPE_INDEX_PARTS (1) and plates force TYPE_PLATE (2), with the index
        // check first. Other stocks keep the argument value, which is 0 by default.
        if (viewModel.stock.isIndexStock) {
            quoteType = BaseQuoteFragment.TYPE_INDEX_PARTS
        } else if (viewModel.stock.isPlate) {
            quoteType = BaseQuoteFragment.TYPE_PLATE
        }
        quoteFragment = createQuoteFragment(viewModel.stock, arguments?.getInt(KEY_GREY_TYPE, 1) ?: 1, quoteType)
        // The commit runs synchronously, so quoteFragment is attached when it returns, and it does
        // not throw if state was already saved. replace drops any earlier quote page.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, quoteFragment!!, "grey_tag")
            .commitNowAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
        // The subscription ends with this fragment's lifecycle and is handled on the main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, QuoteStyleChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<QuoteStyleChangeEvent>() {
                override fun onNext(t: QuoteStyleChangeEvent) {
                    super.onNext(t)
                    // Reads the preference with the same default as createQuoteFragment, so the
                    // toast names the style the preference now selects.
                    Tip.showErrorToast(ResourceUtil.getStringFromTop(if (SharedPrefsUtils.getTools().getBoolean("key_user_quote_type", !arrayOf(Organization.FUCHANG.getAppType(), Organization.FUCHANG_HS.getAppType()).contains(Global.getAppType()))) R.string.quote_style_to_traditional else R.string.quote_style_to_standard))
                    replaceQuoteFragment()
                }

            })
    }

    /**
     * Always 1, the same default grey type that newInstance uses; greyTabIndex reports it.
     */
    fun getDefaultGreyType(): Int {
        return 1
    }

    override fun greyTabIndex() = getDefaultGreyType()
}
