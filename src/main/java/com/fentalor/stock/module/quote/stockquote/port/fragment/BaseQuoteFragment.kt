/*
 * Base for quote pages that bind a view and share StockDetailViewModel with the nearest
 * StockDetailFragment ancestor, which it finds by walking up the parent chain. onCreate resolves
 * the view model first. getBundleData then sets quoteType from the remote config and greyType from
 * the arguments. The class also keeps a settable analyze fragment reference that subclasses and
 * hosts read back.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.yx.basic.base.BaseFragment
import com.yx.quote.network.util.ConfigManager

open class BaseQuoteFragment <T : ViewBinding> : com.yx.basic.base.BaseBindFragment<T>() {

    protected var quoteType = TYPE_LONG_BRIDGE
    protected var baseFragment:BaseFragment? = null
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    protected val TAG: String = javaClass.simpleName
    /** The grey-market source bits this page shows (argument key_grey_type, 1 when absent). */
    protected var greyType = 1
    private var mAnalyzeFragment: BaseFragment? = null
    companion object {

        const val TYPE_LONG_BRIDGE = 1
        const val TYPE_FUTU = 2
        const val constituentType = "constituentType"
        // 大盘指数成份股
        const val TYPE_INDEX_PARTS = 1
        // 板块成份股
        const val TYPE_PLATE = 2
    }

    protected lateinit var viewModel: StockDetailViewModel
    private fun initViewModel() {
        // When no StockDetailFragment ancestor exists, the owner is this fragment, so the view
        // model belongs to it alone instead of being shared.
        viewModel = ViewModelProvider(findStockDetailFragment())[StockDetailViewModel::class.java]
    }

    override fun getBundleData() {
        super.getBundleData()
        val config = ConfigManager.getsInstance().getConfig()
        quoteType = if (config.isSupportFuTu) TYPE_FUTU else TYPE_LONG_BRIDGE
        // Missing arguments, or a missing key, both give 1.
        greyType = arguments?.getInt("key_grey_type", 1) ?: 1
    }

    fun getQuoteViewModel(): StockDetailViewModel = viewModel

    fun getQuoteKey(): Int = greyType

    fun getAnalyzeFragment(): BaseFragment? = mAnalyzeFragment

    fun setAnalyzeFragment(fragment: BaseFragment?) {
        mAnalyzeFragment = fragment
    }

    fun currentAnalyzeFragment(): BaseFragment? = mAnalyzeFragment

    /** The fragment that shares the view model and the tab view cache (StockDetailFragment). */
    fun hostFragment(): androidx.fragment.app.Fragment = findStockDetailFragment()

    protected open fun onGreyTypeChanged(type: Int) {
        greyType = type
    }

    /**
     * 查找到 StockDetailFragment
     * 因为可能有中间层（如 StockQuoteContainerFragment），需要遍历查找
     * @return StockDetailFragment 或 this（如果找不到）
     */
    protected fun findStockDetailFragment(): androidx.fragment.app.Fragment {
        // For a quote page inside StockQuoteContainerFragment inside StockDetailFragment, the
        // first pass sees the container and the second returns the detail fragment.
        var parentFragment = parentFragment
        // 向上遍历，直到找到 StockDetailFragment 或没有父 Fragment
        while (parentFragment != null) {
            if (parentFragment is StockDetailFragment) {
                return parentFragment
            }
            parentFragment = parentFragment.parentFragment
        }
        // 如果找不到，返回当前 Fragment
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate so that viewModel is assigned before any base-class
        // onCreate step; reading the lateinit property earlier throws.
        initViewModel()
        super.onCreate(savedInstanceState)
    }


}
