/*
 * Base for tab pages that reuse a view cached by the parent StockDetailFragment, keyed by
 * getPageType, instead of inflating a new one.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.yx.basic.base.BaseFragment
import com.yx.basic.utils.log.YXLog

abstract class BaseStockTabFragment : BaseFragment() {

    abstract fun getPageType(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        (parentFragment as StockDetailFragment?)?.let { parent ->
            val views = parent.viewCache.views
            // With no parent the let block is skipped. A cached view is set up again through
            // initBaseView before it is returned; otherwise the base class builds a new view.
            val view = views[getPageType()]
            if (view != null) {
                YXLog.d(TAG, "onCreateView:复用视图,子tab缓冲池:$views")
                initBaseView(view)
                return view
            }
        }
        YXLog.d(TAG, "onCreateView:新建视图")
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
